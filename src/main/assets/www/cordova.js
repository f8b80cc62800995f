/*
 * Stand-in for Cordova 2.x's cordova.js: only cordova.fireDocumentEvent(name), which the native
 * side calls (the Back key fires 'backbutton') to dispatch a DOM event of that name on document.
 */
window.cordova = {
	fireDocumentEvent: function (name) {
		var evt = document.createEvent('Events');
		evt.initEvent(name, false, false);
		document.dispatchEvent(evt);
	}
};
