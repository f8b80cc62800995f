/*
 * Tests MainActivity together with its embedded web tab. It covers the starting tab and update
 * check, the three menus (the More popup, the ArcMenu and the Menu-key popup) and where each item
 * leads, and the hidden bottom tabs that call page functions. It also covers Back, both on Main
 * and through the bridge's onKeyBack. Outcomes are read with WebMainActivityTest.reached: a
 * screen's simple class name, a loaded URL, or "" when nothing happened. start() builds Main and
 * its tab, then drains the intents already started.
 */
package cn.sellelia.gzzs;

import static cn.sellelia.gzzs.WebMainActivityTest.reached;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sellelia.gzzs.common.ArcMenu;
import cn.sellelia.gzzs.common.Global;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The main screen, its menus, the hidden bottom tabs and the Back key. */
public class MainActivityTest extends AppTest {
	private MainActivity main;
	private WebMainActivity web;

	/** Main with its web tab, as the host builds them. */
	private void start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		web = WebMainActivityTest.web(main);
		while (nextStarted() != null) {
		}
	}

	@Test
	public void startsOnWebTabChecksUpdateOnlineAndBannerOffline() throws Exception {
		// Online, with isDetectVersion set, Main starts ManulCheckUpdateActivity2 and sets
		// isIndexDv.
		Global.isDetectVersion = true;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("second", main.getTabHost().getCurrentTabTag());
		assertEquals("cn.sellelia.gzzs.upd.ManulCheckUpdateActivity2", nextStarted().getComponent().getClassName());
		assertTrue(Global.isIndexDv);
		assertEquals(View.GONE, main.findViewById(R.id.rl_error_item).getVisibility());

		// Offline there is a toast instead of the update check and the banner shows; tapping the
		// banner opens system Settings.
		Global.NETWORK_STATE = false;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("你的网络已关闭，请打开！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		View banner = main.findViewById(R.id.rl_error_item);
		assertEquals(View.VISIBLE, banner.getVisibility());
		banner.performClick();
		assertEquals(Settings.ACTION_SETTINGS, nextStarted().getAction());
	}

	@Test
	public void moreArcAndMenuKeyItemsReachTheirActions() throws Exception {
		start();
		String reload = Global.MainUrl + "?requestkey=" + Global.getConKey();
		// A file in the tab's cache directory; its removal shows the clear-cache row emptied that
		// directory.
		File cached = new File(web.getCacheDir(), "page.html");
		cached.createNewFile();

		main.findViewById(R.id.iv_more).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more instanceof SysMorePopWindow && more.isShowing());
		ViewGroup rows = (ViewGroup) more.getContentView().findViewById(R.id.re_menulist);
		List<String> got = new ArrayList<String>();
		// Only every second child is a menu row, so the loop steps by two.
		for (int i = 0; i < rows.getChildCount(); i += 2) {
			View row = rows.getChildAt(i);
			got.add(texts(row) + reached(row::performClick));
		}
		assertEquals(Arrays.asList("[检查更新]ManulCheckUpdateActivity", "[重载首页]" + reload,
				"[清理缓存]ManulLoadZipActivity", "[退出]ExitActivity"), got);
		assertFalse(more.isShowing());
		assertFalse(cached.exists());

		ArcMenu arc = (ArcMenu) main.findViewById(R.id.id_menu);
		got.clear();
		// Child 0 is the arc's toggle. Items show only after toggling and hide again once tapped,
		// so the toggle is pressed before each item.
		for (int i = 1; i < arc.getChildCount(); i++) {
			View item = arc.getChildAt(i);
			arc.getChildAt(0).performClick();
			assertEquals(View.VISIBLE, item.getVisibility());
			got.add(item.getTag() + reached(item::performClick));
			assertEquals(View.GONE, item.getVisibility());
		}
		assertEquals(Arrays.asList("updateManulCheckUpdateActivity", "reload" + reload, "quitExitActivity", "logoutLogOffActivity"), got);

		got.clear();
		for (int id : new int[] { R.id.menu_update_btn, R.id.menu_reload_btn, R.id.menu_logoff_btn, R.id.menu_close_btn, R.id.menu_back_btn }) {
			// the Menu key reaches the web tab, which hands it to Main
			assertTrue(web.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
			PopupWindow menu = MainActivity.getMenuWindow();
			assertTrue(menu.isShowing());
			got.add(reached(menu.getContentView().findViewById(id)::performClick));
			assertFalse(menu.isShowing());
		}
		// The back item in that menu only closes the menu and reaches nothing.
		assertEquals(Arrays.asList("ManulCheckUpdateActivity", reload, "LogOffActivity", "ExitActivity", ""), got);
	}

	@Test
	public void bottomTabsCallThePageAndRestyle() throws Exception {
		start();
		MainActivity.setBottomMenu(true);
		// The tab group becomes visible only after settling 550 ms.
		settle(550);
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_group).getVisibility());
		TextView index = (TextView) main.findViewById(R.id.gzzs_gbx_index), wd = (TextView) main.findViewById(R.id.gzzs_gbx_wd);
		int sel = main.getResources().getColor(R.color.text_selcolor), nosel = main.getResources().getColor(R.color.text_noselcolor);
		// A tab tap loads a javascript: call to a page function, colours that tab as selected and
		// the others as unselected.
		assertEquals("javascript:(function(){my()})()", reached(wd::performClick));
		assertEquals(sel, wd.getCurrentTextColor());
		assertEquals(nosel, index.getCurrentTextColor());
		// a second tap within half a second is ignored
		assertEquals("", reached(main.findViewById(R.id.gzzs_gbx_sz)::performClick));
		settle(550);
		// offline it warns, and still calls the page
		Global.NETWORK_STATE = false;
		assertEquals("javascript:(function(){index()})()", reached(index::performClick));
		assertEquals("网络连接有误，请检查网络！", ShadowToast.getTextOfLatestToast());
		assertEquals(sel, index.getCurrentTextColor());
		assertEquals(nosel, wd.getCurrentTextColor());
	}

	@Test
	public void backOpensExitDialogAndPageBackWalksHistoryThenHides() throws Exception {
		start();
		// Back returns false but starts ExitActivity; a repeat count of 1, as from a held key,
		// starts nothing.
		assertFalse(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(ExitActivity.class.getName(), nextStarted().getComponent().getClassName());
		// held down: no second dialog
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 1));
		assertNull(nextStarted());

		var bridge = (WebMainActivity.CallInterface) shadowOf(WebMainActivity.views).getJavascriptInterface("CallPhone");
		ShadowWebView view = shadowOf(WebMainActivity.views);
		String local = "http://127.0.0.1:" + Global.port + "/gzzs_mbc/";
		WebMainActivity.views.clearHistory();
		// The history has six entries and the current one is url + "d".
		for (String u : new String[] { url + "a", local + "index.html", url + "b", url + "c", local + "index.html#!/", url + "d" }) {
			view.pushEntryToHistory(u);
		}
		// the page's Back: landing on a local "#!/" page skips two more entries, on a local index.html one more
		bridge.onKeyBack();
		settle(50);
		// Back from "d" lands on the local "#!/" page at index 4, then skips two more entries to
		// url + "b" at index 2.
		assertEquals(url + "b", WebMainActivity.views.getUrl());
		bridge.onKeyBack();
		settle(50);
		// Back from "b" lands on the local index.html at index 1, then skips one more entry to url
		// + "a".
		assertEquals(url + "a", WebMainActivity.views.getUrl());
		// at the root of another project: back to the default project
		Global.proname = "gzzs_gbx";
		bridge.onKeyBack();
		settle(50);
		assertEquals(Global.defaultpro, Global.proname);
		assertEquals(url, Global.BasePath);
		// at the root of the default project: a toast; only a second Back within 2 s hides the app
		Global.proname = Global.defaultpro;
		// A zero timestamp makes the next press count as a first press.
		WebMainActivity.lastKeyback = 0;
		int toasts = ShadowToast.shownToastCount();
		bridge.onKeyBack();
		settle(50);
		assertEquals(main.getString(R.string.reKeyBackClose), ShadowToast.getTextOfLatestToast());
		// Moving the stamp 2100 ms into the past puts the earlier press outside 2 s, so this press
		// only toasts again (two toasts in all). The third press comes within 2 s and moves the
		// task to the back.
		WebMainActivity.lastKeyback -= 2100;
		bridge.onKeyBack();
		settle(50);
		assertFalse(shadowOf(main).isTaskMovedToBack());
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		bridge.onKeyBack();
		settle(50);
		assertTrue(shadowOf(main).isTaskMovedToBack());
	}
}
