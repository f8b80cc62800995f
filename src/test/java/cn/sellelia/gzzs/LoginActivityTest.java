/*
 * Exercises LoginActivity over HTTP against PortalServer. login(isreg) builds the screen the way
 * Appstart opens it, then settles 500 ms so the sign-up times have arrived. type() fills both
 * fields and calls login(null), as the button would. Results show up as the next started screen,
 * toasts, Global.sessionid and requestkey, and the values DemoApplication stores. The sign-up tips
 * test also runs a second server on a temporary copy of the data with an altered sign-up window.
 */
package cn.sellelia.gzzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.Md5;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;

/** LoginActivity's sign-in and sign-up tips against the portal stand-in. */
public class LoginActivityTest extends AppTest {
	/**
	 * The same account AppstartTest signs in with, taken from the server's data.
	 */
	static final String ID = AppstartTest.ID;

	/** The login screen as Appstart opens it, after the sign-up times came. */
	static LoginActivity login(boolean isreg) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("islogin", false);
		// "isreg" is added only when requested, so otherwise the intent has no such extra.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, isreg ? i.putExtra("isreg", true) : i).setup().get();
		settle(500);
		return a;
	}

	private static void type(LoginActivity a, String id, String pwd) {
		((EditText) a.findViewById(R.id.dl_xhsfzjh)).setText(id);
		((EditText) a.findViewById(R.id.xhdlmm)).setText(pwd);
		// Calls the login handler directly with a null view instead of clicking.
		a.login(null);
	}

	private static String started() {
		Intent i = nextStarted();
		// Class name of the next started screen, or null when none was started.
		return i == null ? null : i.getComponent().getClassName();
	}

	/** The right password stores the session, the user and the MD5 password, and opens MainActivity. */
	@Test
	public void signIn() {
		Global.isgb = true;
		type(login(false), ID, "002X");
		settle(1000);
		assertEquals(MainActivity.class.getName(), started());
		DemoApplication app = DemoApplication.getInstance();
		assertEquals(ID, app.getUserName());
		assertEquals(Md5.MD5("002X"), app.getPassword());
		assertFalse(Global.sessionid.isEmpty());
		// The session is kept both in Global and in the "sessionid" setting.
		assertEquals(Global.sessionid, app.getConf("sessionid"));
	}

	/** Empty ID, empty password and a short ID give their toast and send nothing; a wrong password shows the stand-in's message. */
	@Test
	public void signInRefusals() {
		Global.isgb = true;
		// Emptying requestkey first means an unchanged "" after the refusals shows none of them
		// reached the server.
		Global.requestkey = "";
		LoginActivity a = login(false);
		// Each row holds an ID, a password and the expected toast: empty ID, then empty password,
		// then an ID shorter than 4 characters.
		String[][] cases = { { "", "002X", "证件号不能为空！" }, { ID, "", "密码不能为空！" }, { "123", "0123", "证件号长度必须大于等于4位！" } };
		for (String[] c : cases) {
			type(a, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		settle(300);
		assertEquals("", Global.requestkey);
		// A wrong password does reach the server: its message appears as a toast, no screen starts
		// and no password is stored.
		type(a, ID, "1234");
		settle(1000);
		assertEquals("证件号或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(started());
		assertNull(DemoApplication.getInstance().getPassword());
	}

	/** One Enter in the password field runs login once: one empty-password toast. */
	@Test
	public void enterLogsInOnce() {
		LoginActivity a = login(false);
		((EditText) a.findViewById(R.id.dl_xhsfzjh)).setText(ID);
		int n = ShadowToast.shownToastCount();
		// Enter in the password field must add exactly one toast, showing that login ran once.
		enter(a.findViewById(R.id.xhdlmm));
		assertEquals(n + 1, ShadowToast.shownToastCount());
	}

	/**
	 * Tips and sign-up link follow getSignupTime: inside the window the link shows and isreg goes on to
	 * sign-up; after it (GB) the link hides and isreg stays; MB with csflag Y shows the link again.
	 */
	@Test
	public void tipsFollowSignupTime() throws Exception {
		Global.isgb = true;
		LoginActivity a = login(true);
		assertEquals("温馨提示:网上报名期间\n正式报名时间：从2020-01-01 00:00:00至2099-12-31 23:59:59", tip(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.tosignup).getVisibility());
		// With the window open, isreg carries on to SignUpGbActivity.
		assertEquals(SignUpGbActivity.class.getName(), started());
		// a stand-in on a copy of the data whose sign-up window has ended
		Path dir = Files.createTempDirectory("portal");
		Files.copy(new File(PortalServer.DATA, "users.txt").toPath(), dir.resolve("users.txt"));
		// Only the end year changes, from 2099 to 2021, so the copied window has ended while the
		// user data stays the same.
		String times = Files.readString(new File(PortalServer.DATA, "times.properties").toPath()).replace("end_bmdate=2099", "end_bmdate=2021");
		Files.writeString(dir.resolve("times.properties"), times);
		PortalServer ended = PortalServer.start(dir.toString());
		try {
			// Points the app at the second server, which the finally block stops.
			Global.fwqcenter = ended.base() + "gzgbzsjz/";
			a = login(true);
			assertEquals("温馨提示:网上报名已经结束\n正式报名时间：从2020-01-01 00:00:00至2021-12-31 23:59:59", tip(a));
			assertEquals(View.GONE, a.findViewById(R.id.tosignup).getVisibility());
			assertNull(started());
			Global.isgb = false;
			// With csflag set to Y and isgb false, the tip shows the test period and isreg goes on
			// to SignUpMbActivity.
			Files.writeString(dir.resolve("times.properties"), times.replace("csflag=N", "csflag=Y"));
			a = login(true);
			assertEquals("温馨提示:网上报名已经结束\n系统测试时间：从2020-01-01 00:00:00至2021-12-31 23:59:59", tip(a));
			assertEquals(SignUpMbActivity.class.getName(), started());
		} finally {
			ended.stop();
		}
	}

	private static String tip(LoginActivity a) {
		// Also checks that the tips row is visible before its text is read.
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_tips_item).getVisibility());
		return ((TextView) a.findViewById(R.id.tv_tips1_content)).getText().toString();
	}
}
