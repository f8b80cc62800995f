/*
 * Checks ShowMsgActivity, which shows its "result" extra in one of two ways. Plain text goes into
 * a text view with a copy button. A URL goes into a WebView with a title bar, a progress bar, a
 * loading dialog, a more-popup and the "CallPhone" bridge. show() opens the screen for given
 * content and web() finds its WebView. Page events are fired by hand on the WebChromeClient and
 * WebViewClient that the shadow captured. download() replaces AbHttpUtil's static instance with
 * one that only records the listener, so a test can drive download progress without a network.
 * Global.NETWORK_STATE and Global.port are static and shared with the rest of the suite.
 */
package cn.sellelia.gzzs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.filehttp.AbHttpResponseListener;
import cn.sellelia.gzzs.filehttp.AbHttpUtil;
import cn.sellelia.gzzs.photoview.ShowBigImage;
import cn.sellelia.gzzs.photoview2.ImagePagerActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The message and browser screen and its page bridge. */
public class ShowMsgActivityTest extends AppTest {

	private static ShowMsgActivity show(String content) throws Exception {
		// The content travels in the "result" extra; open() returns the started screen typed as
		// the caller needs.
		return open(new Intent(DemoApplication.getInstance(), ShowMsgActivity.class).putExtra("result", content));
	}

	private static WebView web(ShowMsgActivity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	/** Runs call with the download helper stood in for: the listener it was given. */
	static AbHttpResponseListener download(Runnable call) throws Exception {
		// A one-element array, because the anonymous subclass can only write through an
		// effectively final local. The result stays null if call never reaches get.
		AbHttpResponseListener[] got = new AbHttpResponseListener[1];
		Field f = AbHttpUtil.class.getDeclaredField("instance");
		f.setAccessible(true);
		// The static instance field is swapped for a subclass whose get only records the listener.
		// The field is set back to null in finally, whether or not call throws.
		f.set(null, new AbHttpUtil() {
			public void get(String u, AbHttpResponseListener l) {
				got[0] = l;
			}
		});
		try {
			call.run();
		} finally {
			f.set(null, null);
		}
		return got[0];
	}

	@Test
	public void textShowsAndCopies() throws Exception {
		ShowMsgActivity a = show("准考证号 2024001");
		// Text content hides the WebView and fills the text view. Copy puts the text on the
		// clipboard as the first clip item and toasts, and back finishes the screen.
		assertEquals(View.GONE, web(a).getVisibility());
		assertEquals("准考证号 2024001", ((TextView) a.findViewById(R.id.recording_content)).getText().toString());
		a.findViewById(R.id.capture_copy).performClick();
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("准考证号 2024001", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已将内容复制于粘贴板", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.capture_back_msg).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void pageLoadsWithTitleProgressBackCloseAndRefresh() throws Exception {
		String page = url + "userfiles/notice.txt";
		ShowMsgActivity a = show(page);
		WebView w = web(a);
		assertEquals(page, shadowOf(w).getLastLoadedUrl());
		TextView title = (TextView) a.findViewById(R.id.tweet_detail_head_title_msg);
		assertEquals(a.getString(R.string.app_name), title.getText().toString());
		WebChromeClient chrome = shadowOf(w).getWebChromeClient();
		chrome.onReceivedTitle(w, "贵州招生考试报名");
		// The 8-character title is cut to its first 5 characters plus "...".
		assertEquals("贵州招生考...", title.getText().toString());
		chrome.onProgressChanged(w, 40);
		// A progress of 40 shows the bar at 40; 100 hides it.
		assertEquals(View.VISIBLE, a.progressbar.getVisibility());
		assertEquals(40, a.progressbar.getProgress());
		chrome.onProgressChanged(w, 100);
		assertEquals(View.GONE, a.progressbar.getVisibility());
		WebViewClient client = shadowOf(w).getWebViewClient();
		client.onPageStarted(w, page, null);
		// onPageStarted shows the loading dialog and onPageFinished closes it.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		client.onPageFinished(w, page);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		View close = a.findViewById(R.id.capture_close_msg);
		// Close stays hidden until a finished page finds the WebView able to go back.
		assertEquals(View.GONE, close.getVisibility());
		// the more popup's refresh reloads the page
		a.findViewById(R.id.capture_more).performClick();
		PopupWindow more = shadowOf(a.getApplication()).getLatestPopupWindow();
		// The first row of the popup's menu list is the refresh item.
		View row = ((ViewGroup) more.getContentView().findViewById(R.id.re_menulist)).getChildAt(0);
		assertTrue(texts(row).contains("刷新"));
		row.performClick();
		assertEquals(1, shadowOf(w).getReloadInvocations());
		// a link opens in the view; back goes back, close leaves
		assertTrue(client.shouldOverrideUrlLoading(w, url + "attached/readme.txt"));
		assertEquals(url + "attached/readme.txt", shadowOf(w).getLastLoadedUrl());
		shadowOf(w).setCanGoBack(true);
		client.onPageFinished(w, url + "attached/readme.txt");
		assertEquals(View.VISIBLE, close.getVisibility());
		a.findViewById(R.id.capture_back_msg).performClick();
		// With history, back steps the WebView back once and does not finish the screen; close
		// finishes it.
		assertEquals(1, shadowOf(w).getGoBackInvocations());
		assertFalse(a.isFinishing());
		close.performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void offlineShowsErrorPageAndRefreshReturnsOnline() throws Exception {
		String page = url + "userfiles/notice.txt";
		Global.NETWORK_STATE = false;
		ShowMsgActivity a = show(page);
		WebView w = web(a);
		// Offline, the screen toasts and loads Global.NonetWorkUrl in place of the content URL.
		assertEquals("网络未连接，请打开!", ShadowToast.getTextOfLatestToast());
		assertEquals(Global.NonetWorkUrl, shadowOf(w).getLastLoadedUrl());
		WebViewClient client = shadowOf(w).getWebViewClient();
		// A page other than the error page finishing while offline still leaves the error page as
		// the last loaded URL.
		client.onPageFinished(w, url + "attached/readme.txt");
		assertEquals(Global.NonetWorkUrl, shadowOf(w).getLastLoadedUrl());
		client.onPageFinished(w, Global.NonetWorkUrl);
		Global.NETWORK_STATE = true;
		// Once back online, reFreshPage loads the original content URL again.
		a.reFreshPage();
		assertEquals(page, shadowOf(w).getLastLoadedUrl());
	}

	@Test
	public void notificationClickRunsThePageCall() throws Exception {
		ShowMsgActivity a = show(url + "userfiles/notice.txt");
		Object bridge = shadowOf(web(a)).getJavascriptInterface("CallPhone");
		((ShowMsgActivity.JavascriptInterface) bridge).addNotification("新消息", "报名", "审核已通过", "showMsg(1)");
		settle(100);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getAllNotifications().get(shadowOf(nm).size() - 1);
		assertEquals("报名", shadowOf(n).getContentTitle().toString());
		assertEquals("审核已通过", shadowOf(n).getContentText().toString());
		n.contentIntent.send();
		settle(100);
		assertEquals("javascript:(function(){showMsg(1)})()", shadowOf(web(a)).getLastLoadedUrl());
	}

	@Test
	public void imageBridgeOpensViewers() throws Exception {
		// The web tab is built and allowed to settle so that its local server on Global.port is
		// up; nextStarted() then drains what it started.
		Robolectric.buildActivity(WebMainActivity.class).setup();
		settle(300);
		ShowMsgActivity a = show(url + "userfiles/notice.txt");
		ShowMsgActivity.JavascriptInterface bridge = (ShowMsgActivity.JavascriptInterface) shadowOf(web(a)).getJavascriptInterface("CallPhone");
		nextStarted();
		// An image that was never loaded gives the read-error toast.
		bridge.openImage("images/none.png");
		assertEquals("查看失败，图片读取出错！", ShadowToast.getTextOfLatestToast());
		// an image the page loaded through the local server
		WebMainActivityTest.get("http://127.0.0.1:" + Global.port + "/gzzs_mbc/userfiles/photo1.png");
		// Once the image has been fetched through the local server, openImage opens ShowBigImage
		// with the path, prefixed with a slash, as httpurl.
		bridge.openImage("gzzs_mbc/userfiles/photo1.png");
		Intent big = nextStarted();
		assertEquals(ShowBigImage.class.getName(), big.getComponent().getClassName());
		assertEquals("/gzzs_mbc/userfiles/photo1.png", big.getStringExtra("httpurl"));
		// The paths are mapped against url: userfiles paths, with or without a leading slash, keep
		// their path, and an images/ path goes under static/mobile/. The page's index 2 arrives as
		// 1.
		bridge.imageBrower(2, new String[] { "userfiles/a.jpg", "/userfiles/b.jpg", "images/c.png" });
		Intent pager = nextStarted();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("image_index", -1));
		assertArrayEquals(new String[] { url + "userfiles/a.jpg", url + "userfiles/b.jpg", url + "static/mobile/images/c.png" },
				pager.getStringArrayExtra("image_urls"));
	}

	@Test
	public void loadingAndOtherAppBridge() throws Exception {
		ShowMsgActivity a = show(url + "userfiles/notice.txt");
		ShowMsgActivity.JavascriptInterface bridge = (ShowMsgActivity.JavascriptInterface) shadowOf(web(a)).getJavascriptInterface("CallPhone");
		bridge.showLoad();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof LoadingDialog && loading.isShowing());
		// A second showLoad reuses the showing dialog and does not make another one.
		bridge.showLoad();
		assertTrue(loading == ShadowDialog.getLatestDialog());
		bridge.hideLoad();
		// hideLoad's effect is only checked after settle(300).
		settle(300);
		assertFalse(loading.isShowing());
		nextStarted();
		// With one argument, openHxl only toasts that the feature is not open.
		bridge.openHxl("t");
		assertEquals("该功能未开放，敬请期待！", ShadowToast.getTextOfLatestToast());
		// the other app installed: it is launched
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "jyeoo.app.ystudy";
		ri.activityInfo.name = "Main";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("jyeoo.app.ystudy"), ri);
		// With two arguments and a launcher resolved for that package, openHxl starts that
		// package's main intent.
		bridge.openHxl("t", "gy");
		assertEquals("jyeoo.app.ystudy", nextStarted().getPackage());
	}

	@Test
	public void otherAppDownloadShowsProgressOfASmallFile() throws Exception {
		ShowMsgActivity a = show(url + "userfiles/notice.txt");
		ShowMsgActivity.JavascriptInterface bridge = (ShowMsgActivity.JavascriptInterface) shadowOf(web(a)).getJavascriptInterface("CallPhone");
		// Progress is shown as a share of 100: 40 of 80 reads 50/100 in the progress dialog's
		// message.
		download(() -> bridge.openHxl("t", "gy")).onProgress(40, 80);
		assertEquals("准备打开慧训练...(50/100)", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
	}

	@Test
	public void onlyThePortalsPagesGetTheBridge() throws Exception {
		String out = "https://www.example.org/news.html";
		// A page outside the portal gets no bridge.
		assertNull(shadowOf(web(show(out))).getJavascriptInterface("CallPhone"));
		String page = url + "userfiles/notice.txt";
		WebView w = web(show(page));
		// From a portal page, a link outside the portal is taken over and started as an intent
		// whose data is the link, while the WebView stays on the portal page.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, out));
		assertEquals(out, nextStarted().getDataString());
		assertEquals(page, shadowOf(w).getLastLoadedUrl());
	}
}
