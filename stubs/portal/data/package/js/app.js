/* Portal stand-in package script: answers the app's callbacks and calls the portal through the local server */
var KWZ = {
	wscallback: function (type, msg) { document.getElementById("ver").innerHTML = type + ": " + msg; },
	call: function (project, method, params, done) {
		var x = new XMLHttpRequest();
		x.open("POST", "/data/" + project + "/JRPC");
		x.onload = function () { done(JSON.parse(x.responseText)); };
		x.send(JSON.stringify({ method: method, params: params }));
	}
};
