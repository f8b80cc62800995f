/*
 * Stand-in for Cordova 2.x's CordovaWebView: a WebView whose bound Back key fires the page's
 * "backbutton" document event.
 */
package org.apache.cordova;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;

public class CordovaWebView extends WebView {
	private boolean bound;

	public CordovaWebView(Context context) {
		super(context);
	}

	public void bindButton(boolean override) {
		bound = override;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (bound && keyCode == KeyEvent.KEYCODE_BACK) {
			loadUrl("javascript:cordova.fireDocumentEvent('backbutton');");
			return true;
		}
		// When not bound, Back falls to WebView here; Cordova 2.x first steps back through page
		// history.
		return super.onKeyUp(keyCode, event);
	}
}
