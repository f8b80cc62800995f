/*
 * Stand-in for Cordova 2.x's DroidGap (no registry serves Cordova 2.x): an Activity that hosts a
 * CordovaWebView as its content, with only the members this app calls.
 */
package org.apache.cordova;

import android.app.Activity;

public class DroidGap extends Activity {
	protected CordovaWebView appView;

	/** Creates the web view and makes it the activity's content. */
	public void init() {
		// Cordova 2.x also gives its view Cordova's own web and chrome clients and a root layout
		// here.
		appView = new CordovaWebView(this);
		appView.getSettings().setJavaScriptEnabled(true);
		setContentView(appView);
	}

	/** Kept as an intent extra, as Cordova 2.x keeps its properties. */
	public void setIntegerProperty(String name, int value) {
		getIntent().putExtra(name, value);
	}

	/** Loads url into the web view; the splash-screen time is not shown by this stand-in. */
	public void loadUrl(String url, int time) {
		if (appView == null) {
			init();
		}
		appView.loadUrl(url);
	}

	public Activity getActivity() {
		return this;
	}
}
