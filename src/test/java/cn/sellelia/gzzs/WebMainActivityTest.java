/*
 * Builds the web tab the way MainActivity hosts it and checks its start-up: the local server on
 * Global.port, the signed-in main page with a requestkey, the "CallPhone" bridge, the loading
 * dialog that closes on a timer, and the project table in Global.appcach. signedIn() logs in
 * through LoginActivity and follows the start queue to MainActivity. web() resets the static
 * loadingShown flag and opens the intent behind the tab tagged "second". reached() and get() also
 * serve other tests, to see where a call led or to fetch from the local server.
 */
package cn.sellelia.gzzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.sellelia.gzzs.common.Global;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The web tab (WebMainActivity) as MainActivity hosts it. */
public class WebMainActivityTest extends AppTest {

	/** Signs in as 张三 on the login screen, opens Main as the app does and its web tab as the host does. */
	static WebMainActivity signedIn() throws Exception {
		Global.isgb = true;
		// Logs in with islogin false, using an 18-digit ID and its last four characters as the
		// password.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("islogin", false)).setup().get();
		((EditText) login.findViewById(R.id.dl_xhsfzjh)).setText("11010519491231002X");
		((EditText) login.findViewById(R.id.xhdlmm)).setText("002X");
		login.login(null);
		settle(1000);
		return web(open(nextStarted()));
	}

	/** The web tab's activity of main, built as the host builds a tab. */
	static WebMainActivity web(MainActivity main) throws Exception {
		// an earlier test's loading dialog may not have timed out
		Field shown = WebMainActivity.class.getDeclaredField("loadingShown");
		shown.setAccessible(true);
		shown.set(null, false);
		// The tab's content is an intent; opening it builds the activity as the TabHost would.
		return open(shadowOf(shadowOf(main.getTabHost()).getSpecByTag("second")).getContentAsIntent());
	}

	/** What a tap or page call reached: the screen it started, else the page it loaded, else "". */
	static String reached(Runnable call) {
		// Loading about:blank first marks the WebView, so a call that loads nothing is reported as
		// "". A started screen wins over a loaded page and is named by its simple class name, e.g.
		// cn.sellelia.gzzs.MainActivity gives MainActivity.
		WebMainActivity.views.loadUrl("about:blank");
		call.run();
		settle(100);
		Intent i = nextStarted();
		String now = shadowOf(WebMainActivity.views).getLastLoadedUrl();
		return i != null ? i.getComponent().getClassName().replaceFirst(".*\\.", "") : now.equals("about:blank") ? "" : now;
	}

	static String get(String u) throws Exception {
		// Reads the whole body as UTF-8; an HTTP error status surfaces as an IOException from
		// openStream.
		return new String(new URL(u).openStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	@Test
	public void startsServerLoadsSignedInPageWithBridgeAndLoading() throws Exception {
		WebMainActivity web = signedIn();
		// The server serves the app's www/cordova.js asset under the /gzzs_gbx/ path.
		assertEquals(web.getFromAssetss("www/cordova.js"), get("http://127.0.0.1:" + Global.port + "/gzzs_gbx/cordova.js"));
		String loaded = shadowOf(WebMainActivity.views).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(Global.MainUrl + "?requestkey="));
		String page = get(loaded);
		assertTrue(page, page.contains("张三") && page.contains("11010519491231002X"));
		assertNotNull(shadowOf(WebMainActivity.views).getJavascriptInterface("CallPhone"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof LoadingDialog && d.isShowing());
		assertEquals("正在加载...", ((TextView) d.findViewById(R.id.tv_load)).getText().toString());
		// The loading dialog closes on its own within 2100 ms.
		settle(2100);
		assertFalse(d.isShowing());
		// the stored app table (pointing at the stand-in) fills the project map
		assertEquals(portal.base(), Global.appcach.get("gzzs_gbx").get("pcurl"));
	}

	@Test
	public void offlineFirstRunLoadsErrorPageThenMainPage() throws Exception {
		// Clearing the default preferences removes any stored app table and makes this a first
		// run.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
		Global.NETWORK_STATE = false;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		web(main);
		assertEquals(Global.NetErrUrl, shadowOf(WebMainActivity.views).getLastLoadedUrl());
		// no stored app table: the built-in one
		assertTrue(Global.appcach.get("gzzs_gbx").get("pcurl").startsWith("http://platform-b"));
		// A second build of the tab loads the main page with a requestkey, even though
		// NETWORK_STATE is still false.
		web(main);
		assertTrue(shadowOf(WebMainActivity.views).getLastLoadedUrl().startsWith(Global.MainUrl + "?requestkey="));
	}

	@Test
	public void cropWithoutAPictureUploadsNothing() throws Exception {
		WebMainActivity web = Robolectric.buildActivity(WebMainActivity.class).setup().get();
		WebMainActivity.views.loadUrl("about:blank");
		// Request code 1 with a result holding no "data" extra uploads nothing, so the WebView
		// keeps about:blank.
		web.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtras(new Bundle()));
		assertEquals("about:blank", shadowOf(WebMainActivity.views).getLastLoadedUrl());
	}
}
