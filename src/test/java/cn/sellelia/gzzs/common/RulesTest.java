/*
 * Checks three rules: how TinyCache turns a request path into a file name per project, how
 * Global.setConfigs and setConfig derive package names and page addresses and update the open
 * tabs, and which sign-up time tip the login and sign-up screens show for each placement of the
 * test and sign-up windows. Each test changes static Global fields, and those other tests depend
 * on are put back in finally blocks. The tips test runs its own portal server on a temporary copy
 * of the data, so it can rewrite times.properties between cases.
 */
package cn.sellelia.gzzs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.sellelia.gzzs.AppTest;
import cn.sellelia.gzzs.LoginActivity;
import cn.sellelia.gzzs.MainActivity;
import cn.sellelia.gzzs.R;
import cn.sellelia.gzzs.SignUpGbActivity;
import cn.sellelia.gzzs.SignUpMbActivity;
import cn.sellelia.gzzs.WebMainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/** Rules no other test takes: cache keys, project paths, sign-up time tips. */
public class RulesTest extends AppTest {

	@Test
	public void tinyCacheKeysQueriesAndProjects() {
		// The cache is shared by all tests; clearing it and fixing proname makes the file names
		// below predictable.
		TinyCache c = TinyCache.get(RuntimeEnvironment.getApplication());
		c.clear();
		Global.proname = "gzzs_mbc";
		// the query is part of the key, a leading '/' is not; the extension comes from the path before it, only when it is one
		c.put("/a/b.js?v=1", "one");
		c.put("/a/b.js?v=2", "two");
		assertEquals("one", c.getAsString("/a/b.js?v=1"));
		// The file name is proname, then the hashCode of the key without its leading slash, then
		// the extension; a/b.js?v=2 gets .js because the path before the query ends in .js.
		assertEquals("gzzs_mbc" + "a/b.js?v=2".hashCode() + ".js", c.file("/a/b.js?v=2").getName());
		// No extension here: the .5 lies in the query, not in the path.
		assertEquals("gzzs_mbc" + "a/b?x=1.5".hashCode(), c.getFile("/a/b?x=1.5").getName());
		// The dot in v1.2 is in a folder name, not in the last segment, so no extension either.
		assertEquals("gzzs_mbc" + "v1.2/list".hashCode(), c.getFile("/v1.2/list").getName());
		// each project has its own entries
		Global.proname = "gzzs_gbx";
		// The same key under another proname names another file, so nothing is found and remove
		// reports false.
		assertNull(c.getAsString("/a/b.js?v=1"));
		assertNull(c.file("/a/b.js?v=1"));
		assertFalse(c.remove("/a/b.js?v=1"));
		Global.proname = "gzzs_mbc";
		assertTrue(c.remove("/a/b.js?v=1"));
		assertNull(c.getAsString("/a/b.js?v=1"));
		// After clear, even a key that was stored gives a null file.
		c.clear();
		assertNull(c.file("/a/b.js?v=2"));
	}

	@Test
	public void setConfigsAndSetConfigPathsAndNames() throws Exception {
		// Saved so the project settings changed below do not leak into later tests.
		String pro = Global.proname, zip = Global.zipname, zipup = Global.zip_upname, err = Global.NetErrUrl;
		try {
			// Opens Main's second tab, the web screen, so setConfigs has a view to reload and a
			// tab group to show or hide.
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			open(shadowOf(shadowOf(main.getTabHost()).getSpecByTag("second")).getContentAsIntent());
			Global.setConfigs("hngzzs_gbx", url + "pc/", url + "m/");
			// Lets the queued UI work run before the views are checked.
			settle(100);
			// zipname and zip_upname are the project name plus .db and _up.db; propath and
			// BasePath are the two addresses exactly as given.
			assertEquals("hngzzs_gbx.db|hngzzs_gbx_up.db|" + url + "pc/|" + url + "m/", Global.zipname + "|" + Global.zip_upname + "|" + Global.propath + "|" + Global.BasePath);
			// the pages of the project on the main address's host
			assertEquals(portal.base() + "hngzzs_gbx/index.html", Global.MainUrl);
			assertEquals(portal.base() + "hngzzs_gbx/neterr.html", Global.NetErrUrl);
			// ZipVersionUrl is built on propath, the first address, not on the host of the pages.
			assertEquals(url + "pc/version/zip.json", Global.ZipVersionUrl);
			// With hngzzs_gbx the tab group is visible, and the web view is sent a loading call;
			// with gzzs_mbc below it is hidden.
			assertEquals(View.VISIBLE, main.findViewById(R.id.main_tab_group).getVisibility());
			assertTrue(shadowOf(WebMainActivity.views).getLastLoadedUrl().contains("CallPhone.showLoad('正在加载...')"));
			Global.setConfigs("gzzs_mbc", url, url);
			settle(100);
			assertEquals(portal.base() + "gzzs_mbc/index.html", Global.MainUrl);
			assertEquals(View.GONE, main.findViewById(R.id.main_tab_group).getVisibility());
			// setConfig: always the gzzs_gbx project, at the given address
			Global.setConfig("other", url + "x/");
			assertEquals("gzzs_gbx|gzzs_gbx.db|gzzs_gbx_up.db|" + url + "x/|" + url + "x/", Global.proname + "|" + Global.zipname + "|" + Global.zip_upname + "|" + Global.propath + "|" + Global.BasePath);
		} finally {
			Global.proname = pro;
			Global.zipname = zip;
			Global.zip_upname = zipup;
			Global.NetErrUrl = err;
		}
	}

	/**
	 * P1 and P2 lie in the past and F1 and F2 in the future, so each case places the present
	 * before, inside or after the test and sign-up windows.
	 */
	private static final String P1 = "2019-01-01 00:00:00", P2 = "2020-01-01 00:00:00", F1 = "2098-01-01 00:00:00", F2 = "2099-01-01 00:00:00";

	/**
	 * Fails unless the tip row is visible, then returns the tip text.
	 */
	private static String tip(Activity a) {
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_tips_item).getVisibility());
		return ((TextView) a.findViewById(R.id.tv_tips1_content)).getText().toString();
	}

	/** Runs the main looper until the login screen has stored the sign-up times it asked for. */
	private static void awaitTimes() {
		// timeconfig is cleared before each request, so null means the answer has not come yet; up
		// to 50 polls of 100 ms.
		for (int i = 0; i < 50 && Global.timeconfig == null; i++) {
			settle(100);
		}
	}

	@Test
	public void signUpTimeTips() throws Exception {
		// GB, csflag, test window, sign-up window, message, login screen's branch not yet tested elsewhere
		Object[][] cases = {
				{ true, "N", P1, P1, P1, P2, "网上报名已经结束", false },
				{ true, "N", P1, P1, P2, F2, "网上报名期间", false },
				{ true, "N", P1, P2, F1, F2, F1 + "前网上预报名数据为测试数据,到" + F1 + "\n正式开始网上报名前所有测试数据会被清空,敬请留意！", true },
				{ true, "N", P1, F1, F1, F2, "系统测试时间：从" + P1 + "至" + F1, true },
				{ true, "N", F1, F2, F2, F2, "系统测试时间：从" + F1 + "至" + F2, true },
				{ false, "N", P1, P1, P1, P2, "网上报名已经结束", false },
				{ false, "N", P1, P1, P2, F2, "网上报名期间", true },
				{ false, "Y", P1, P1, P2, F2, "测试期间", true },
				{ false, "N", P1, P1, F1, F2, "", true } };
		// Copies the two data files to a temporary folder, so rewriting times.properties leaves
		// the shared portal data alone.
		Path dir = Files.createTempDirectory("portal");
		Files.copy(new File(PortalServer.DATA, "users.txt").toPath(), dir.resolve("users.txt"));
		Files.copy(new File(PortalServer.DATA, "times.properties").toPath(), dir.resolve("times.properties"));
		PortalServer times = PortalServer.start(dir.toString());
		boolean gb = Global.isgb;
		try {
			// Points the login screen's time request at this server.
			Global.fwqcenter = times.base() + "gzgbzsjz/";
			Global.timeconfig = null;
			LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
					new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("islogin", false)).setup().get();
			awaitTimes();
			SignUpGbActivity signGb = Robolectric.buildActivity(SignUpGbActivity.class).setup().get();
			SignUpMbActivity signMb = Robolectric.buildActivity(SignUpMbActivity.class).setup().get();
			for (Object[] k : cases) {
				Global.isgb = (Boolean) k[0];
				// Writes this case's flag and windows; the next time request picks them up.
				Files.writeString(dir.resolve("times.properties"), "csflag=" + k[1] + "\ncsbz=测试期间\nsta_csdate=" + k[2] + "\nend_csdate=" + k[3]
						+ "\nsta_bmdate=" + k[4] + "\nend_bmdate=" + k[5] + "\n");
				// Expected tip: the case's message, then the sign-up window, labelled as test time
				// only when not GB and csflag is Y, as in the Y row.
				String want = "温馨提示:" + k[6] + "\n" + (!Global.isgb && "Y".equals(k[1]) ? "系统测试时间" : "正式报名时间") + "：从" + k[4] + "至" + k[5];
				// Clearing timeconfig first makes awaitTimes wait for this case's answer, not the
				// previous one.
				Global.timeconfig = null;
				login.getTimeDownload();
				awaitTimes();
				// The last column selects the cases where the login screen's own tip is also
				// checked.
				if ((Boolean) k[7]) {
					assertEquals(want, tip(login));
				}
				// initShowTime runs only after this case's timeconfig has arrived, so both sign-up
				// screens must show the same tip.
				signGb.initShowTime();
				signMb.initShowTime();
				assertEquals(want, tip(signGb));
				assertEquals(want, tip(signMb));
			}
		} finally {
			// Restores isgb and stops the extra server even if a case fails.
			Global.isgb = gb;
			times.stop();
		}
	}
}
