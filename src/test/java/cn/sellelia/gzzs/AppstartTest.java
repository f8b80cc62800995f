package cn.sellelia.gzzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.Md5;
import cn.sellelia.gzzs.common.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Appstart's launch routing and session check against the portal stand-in. */
public class AppstartTest extends AppTest {
	static final String ID = "11010519491231002X";

	private Appstart launch() {
		Global.isguide = false;
		Appstart a = Robolectric.buildActivity(Appstart.class).setup().get();
		settle(300);
		return a;
	}

	private static void assertStarted(Class<?> c, Intent i) {
		assertEquals(c.getName(), i.getComponent().getClassName());
	}

	/** No stored user: LoginActivity (islogin false, isreg true); a stored user and password: MainActivity with Global's user fields. */
	@Test
	public void launchRoutesOnStoredUser() {
		launch();
		Intent i = nextStarted();
		assertStarted(LoginActivity.class, i);
		assertFalse(i.getBooleanExtra("islogin", true));
		assertTrue(i.getBooleanExtra("isreg", false));
		DemoApplication app = DemoApplication.getInstance();
		app.setUserName(ID);
		app.setPassword(Md5.MD5("002X"));
		app.setSysUid("u7");
		app.setConf("requestkey", "{'sfzjh':'" + ID + "'}");
		launch();
		assertStarted(MainActivity.class, nextStarted());
		assertEquals(ID, Global.u);
		assertEquals(Md5.MD5("002X"), Global.p);
		assertEquals("u7", Global.uid);
		assertEquals("{'sfzjh':'" + ID + "'}", Global.requestkey);
	}

	/** A stored newurl switches the project paths first; with no network the toast shows and routing goes on. */
	@Test
	public void newurlAndOffline() {
		String proname = Global.proname, zipname = Global.zipname, zipup = Global.zip_upname;
		try {
			Context ctx = DemoApplication.getInstance();
			Utils.setConf("newurl", url + "other/", ctx);
			shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			launch();
			assertEquals("你的网络已关闭，请打开！", ShadowToast.getTextOfLatestToast());
			assertEquals(url + "other/", Global.BasePath);
			assertEquals(url + "other/", Global.propath);
			assertEquals("gzzs_gbx", Global.proname);
			assertStarted(LoginActivity.class, nextStarted());
		} finally {
			Global.proname = proname;
			Global.zipname = zipname;
			Global.zip_upname = zipup;
		}
	}

	/** getSession: a gone session logs in again (new session, MainActivity), a live one goes on as it is, a wrong stored password logs out to LoginActivity. */
	@Test
	public void sessionCheck() {
		Global.isgb = true;
		DemoApplication app = DemoApplication.getInstance();
		app.setUserName(ID);
		app.setPassword(Md5.MD5("002X"));
		app.setSessionid("GONE");
		Appstart a = launch();
		nextStarted();
		a.getSession();
		settle(1000);
		assertStarted(MainActivity.class, nextStarted());
		String sid = app.getConf("sessionid");
		assertNotEquals("GONE", sid);
		assertEquals(sid, Global.sessionid);
		a.getSession();
		settle(1000);
		assertStarted(MainActivity.class, nextStarted());
		assertEquals(sid, app.getConf("sessionid"));
		app.setPassword("bad");
		app.setSessionid("GONE");
		a.getSession();
		settle(1000);
		Intent i = nextStarted();
		assertStarted(LoginActivity.class, i);
		assertFalse(i.getBooleanExtra("islogin", true));
		assertNull(app.getPassword());
	}

	/** setConf stores "true" and "false" as booleans; getConf reads them back as that text. */
	@Test
	public void confBooleansReadAsText() {
		DemoApplication app = DemoApplication.getInstance();
		app.setConf("k", "true");
		app.setConf("k2", "false");
		assertEquals("true", app.getConf("k"));
		assertEquals("false", app.getConf("k2"));
	}
}
