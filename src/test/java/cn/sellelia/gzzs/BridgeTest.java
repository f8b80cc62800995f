/*
 * Drives the page's JavaScript bridge directly from Java, calling it the way the page would. The
 * bridge is the CallInterface registered under "CallPhone" on the shared WebMainActivity.views of
 * a signed-in web tab. Most tests begin with start(), which resets the project to the default and
 * empties the queue of started intents, so a later nextStarted() returns only what the bridge
 * itself started. The checks cover the page cache and settings, state queries and dialogs,
 * navigation, project switching with auto-login, and download progress. Bridge calls and
 * assertions share state through Global's static fields, so several tests set those fields before
 * a call.
 */
package cn.sellelia.gzzs;

import static cn.sellelia.gzzs.WebMainActivityTest.get;
import static cn.sellelia.gzzs.WebMainActivityTest.reached;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.Md5;
import cn.sellelia.gzzs.photoview.ShowBigImage;
import cn.sellelia.gzzs.upd.Utils;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** The page's CallPhone bridge, called as the page calls it, on a signed-in web tab. */
public class BridgeTest extends AppTest {
	private WebMainActivity web;
	/**
	 * Taken from the web view's registered interfaces, so each call goes to the same object the
	 * page uses.
	 */
	private WebMainActivity.CallInterface b;

	private void start() throws Exception {
		// The zip name is derived from the project name, so both are reset together (proname "p"
		// gives zipname "p.db"). Without this, a project switch made by one test would carry into
		// the next.
		Global.proname = Global.defaultpro;
		Global.zipname = Global.proname + ".db";
		web = WebMainActivityTest.signedIn();
		b = (WebMainActivity.CallInterface) shadowOf(WebMainActivity.views).getJavascriptInterface("CallPhone");
		// Drains every intent started during sign-in, so a test's first nextStarted() returns one
		// caused by a bridge call.
		while (nextStarted() != null) {
		}
	}

	@Test
	public void cacheAndSettingsRoundTrip() throws Exception {
		start();
		b.put("/a/list.json", "[1]");
		assertEquals("[1]", b.get("/a/list.json"));
		// A missing key reads as "", but remove on a missing key returns null; remove otherwise
		// returns the value it removed.
		assertEquals("", b.get("/a/none.json"));
		assertEquals("[1]", b.remove("/a/list.json"));
		assertNull(b.remove("/a/list.json"));
		b.put("k", "v");
		b.clearCache();
		assertEquals("", b.get("k"));

		b.setConf("theme", "dark");
		b.setConf("sound", "true");
		assertEquals("dark", b.getConf("theme"));
		assertEquals("true", b.getConf("sound"));
		// An unknown setting reads as null, unlike get on the page cache.
		assertNull(b.getConf("none"));

		// an answer the local server fetched through the JRPC proxy is read back from the cache
		Global.uid = "u1";
		String body = "{\"method\":\"user.get\"}";
		// Posts the body to the local server's JRPC path; the answer is later looked up through
		// the bridge using the same path and body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Global.port + "/data/gzzs_gbx/JRPC").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(body.getBytes(StandardCharsets.UTF_8));
		}
		String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The cached copy is read back only after settling 550 ms.
		settle(550);
		// The lookup keys on both path and body, and the second lookup below returns "", so a hit
		// is used up once read.
		assertEquals(answer, b.getLocalCache("/data/gzzs_gbx/JRPC", body));
		// asked again at once: nothing
		assertEquals("", b.getLocalCache("/data/gzzs_gbx/JRPC", body));
	}

	@Test
	public void stateChecksDialogsAndSavedLogin() throws Exception {
		start();
		assertTrue(b.checknet() && b.dready() && b.dready2());
		// Compares all four getters in one string: isDevice gives "android", and the other three
		// must equal the matching Global values.
		assertEquals("android " + Global.version + Global.ViewText + Global.token, b.isDevice() + " " + b.getVersion() + b.getViewText() + b.getToken());
		// no session: not ready; the first dready2 marks the start
		Global.sessionid = "";
		// Global.start is false beforehand, so the true value asserted below must come from
		// dready2 itself.
		Global.start = false;
		assertFalse(b.dready() || b.dready2());
		assertTrue(Global.start);
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) web.getSystemService(Context.CONNECTIVITY_SERVICE));
		cm.setActiveNetworkInfo(null);
		cm.clearAllNetworks();
		// NETWORK_STATE also goes false, so checknet writes the global as well as returning the
		// state.
		assertFalse(b.checknet() || Global.NETWORK_STATE);

		assertTrue(b.alert("报名已提交"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("报名已提交", shadowOf(d).getMessage().toString());
		// alert returns true and shows a non-cancelable AlertDialog with the text as its message.
		assertFalse(shadowOf(d).isCancelable());
		b.Log("page", "ready");
		assertEquals("ready", ShadowLog.getLogsForTag("page").get(0).msg);

		// saveSuccess keeps the login for the next start, and the stand-in reads it back as the same user
		b.saveSuccess();
		// saveSuccess stores the login under the "requestkey" setting; a page fetched with
		// Global.getConKey() then shows the same signed-in user.
		String kept = DemoApplication.getInstance().getConf("requestkey");
		assertTrue(kept, kept.contains("'sfzjh':'11010519491231002X'"));
		String page = get(Global.MainUrl + "?requestkey=" + Global.getConKey());
		assertTrue(page, page.contains("张三"));
	}

	@Test
	public void navigationCallsReachTheirScreens() throws Exception {
		start();
		String main = Global.MainUrl;
		// The URL that reloadIndex is expected to load: the main URL plus the request key.
		String key = main + "?requestkey=" + Global.getConKey();
		assertEquals("ShowMsgActivity", reached(() -> b.openUrl(url + "notice.html")));
		// The same openUrl a second time starts nothing.
		assertEquals("", reached(() -> b.openUrl(url + "notice.html")));
		assertEquals("ExitActivity", reached(() -> b.openExit()));
		assertEquals("LogOffActivity", reached(() -> b.reLogin()));
		assertEquals("ManulCheckUpdateActivity", reached(() -> b.reUpdate()));
		// reached gives a started screen's simple class name, a URL the web view loaded, or ""
		// when nothing happened.
		assertFalse(Global.isIndexDv);
		assertEquals(key, reached(() -> b.reloadIndex()));
		assertEquals(main, reached(() -> b.reloadMain()));
		// reLoadUrl loads a javascript: URL carrying the main URL and the session cookie; with an
		// empty sessionid it loads nothing.
		assertEquals("javascript:loadIndexJsp('" + main + "','JSESSIONID=" + Global.sessionid + "')", reached(() -> b.reLoadUrl()));
		Global.sessionid = "";
		assertEquals("", reached(() -> b.reLoadUrl()));

		b.setOrientation("Landscape");
		b.setOrientation("Change");
		// "Landscape" followed by "Change" ends in portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, web.getRequestedOrientation());
		b.setMenuSel("3");
		// setMenuSel restyles Main's bottom tab, and the colour is checked only after 50 ms.
		settle(50);
		assertEquals(web.getResources().getColor(R.color.text_selcolor),
				((TextView) MainActivity.instance.findViewById(R.id.gzzs_gbx_wd)).getCurrentTextColor());

		// getFromAssets reads from the project zip at Utils.getFilePath() + zipname. The test
		// places the server's package zip there, compares the entry with the server's own
		// www/index.html, then deletes the zip so no later test reads it.
		File zip = new File(Utils.getFilePath() + Global.zipname);
		Files.write(zip.toPath(), new URL(url + "version/gzzs_mbc.zip").openStream().readAllBytes());
		assertEquals(Files.readString(new File(PortalServer.DATA, "package/www/index.html").toPath()).trim(),
				b.getFromAssets("www/index.html").trim());
		zip.delete();

		// an image the page loaded through the local server opens from the cache, with or without the leading '/'
		String img = "/gzzs_mbc/userfiles/photo1.png";
		get("http://127.0.0.1:" + Global.port + img);
		for (String path : new String[] { img, img.substring(1) }) {
			b.lookImgView(path);
			Intent big = nextStarted();
			assertEquals(ShowBigImage.class.getName(), big.getComponent().getClassName());
			// The ShowBigImage intent carries a file Uri in "uri" whose bytes equal the server's
			// file.
			assertArrayEquals(Files.readAllBytes(new File(PortalServer.DATA, "userfiles/photo1.png").toPath()),
					Files.readAllBytes(new File(((Uri) big.getParcelableExtra("uri")).getPath()).toPath()));
		}
		// An image never fetched gives an error toast and starts no screen.
		b.lookImgView("/gzzs_mbc/userfiles/none.png");
		assertEquals("查看失败，图片读取出错！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		settle(2100);
		b.showLoad("正在提交...");
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof LoadingDialog && d.isShowing());
		assertEquals("正在提交...", ((TextView) d.findViewById(R.id.tv_load)).getText().toString());
		// hideLoad closes the dialog only after a delay, so the check waits 250 ms.
		b.hideLoad();
		settle(250);
		assertFalse(d.isShowing());
	}

	@Test
	public void projectSwitchAndAutoLogin() throws Exception {
		start();
		b.setLoadUrl(url + "m/index.html", "招生");
		// setLoadUrl switches the project: proname becomes "gzzs_gbx", and propath and getApps
		// become the URL's directory. It also posts a notification naming the project and starts
		// ManulLoadZipActivity.
		assertEquals("gzzs_gbx", Global.proname);
		assertEquals(url + "m/", Global.propath);
		assertEquals(url + "m/", b.getApps());
		assertEquals("加载招生的信息", shadowOf((NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(R.string.app_name).tickerText.toString());
		assertEquals("cn.sellelia.gzzs.upd.ManulLoadZipActivity", nextStarted().getComponent().getClassName());

		// the page saves another user (the signed-in one is kept in DemoApplication); autoLogin uses the new one
		b.setUserPwd("000001", "123456");
		// The password is stored as its MD5, not as typed.
		assertEquals(Md5.MD5("123456"), DemoApplication.getInstance().getPassword());
		String old = Global.sessionid;
		// autoLogin signs in with the stored user; success shows as a new sessionid and the main
		// page loaded with a requestkey.
		b.autoLogin();
		settle(1000);
		assertFalse(old.equals(Global.sessionid));
		assertTrue(shadowOf(WebMainActivity.views).getLastLoadedUrl().startsWith(Global.MainUrl + "?requestkey="));
		// a wrong password: signed out and sent to sign in
		b.setUserPwd("11010519491231002X", "wrong");
		// A wrong password opens LoginActivity with islogin false and finishes the web tab. Idling
		// 9 s then shows the tab's timed work starts nothing further.
		b.autoLogin();
		settle(1000);
		Intent i = nextStarted();
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertFalse(i.getBooleanExtra("islogin", true));
		assertTrue(web.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNull(nextStarted());
	}

	@Test
	public void otherAppDownloadShowsProgressOfASmallFile() throws Exception {
		// Built without signing in, since only the bridge is needed.
		Robolectric.buildActivity(WebMainActivity.class).setup();
		b = (WebMainActivity.CallInterface) shadowOf(WebMainActivity.views).getJavascriptInterface("CallPhone");
		// download runs openHxl and returns the progress listener; 40 of 80 bytes appears as
		// 50/100 in the ProgressDialog message.
		ShowMsgActivityTest.download(() -> b.openHxl("t", "gy")).onProgress(40, 80);
		assertEquals("准备打开慧训练...(50/100)", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
	}
}
