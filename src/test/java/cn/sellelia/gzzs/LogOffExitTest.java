/*
 * Tests LogOffActivity and ExitActivity, each shown as a prompt box, through their confirm button,
 * their cancel button and a tap outside the box. Confirming logout clears the web view's cache,
 * history and cookies, sets WebMainActivity.views to null and finishes the tab. It also removes
 * the stored password and opens login with islogin true. Confirming exit finishes the listed
 * activities and kills the process; cancelling does neither.
 */
package cn.sellelia.gzzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowProcess;

/** The logout and exit prompts. */
public class LogOffExitTest extends AppTest {

	/** A tap inside the prompt's box leaves it open; one beyond the box closes it. */
	private static void tapInsideThenOutside(Activity a, int box) {
		View v = a.findViewById(box);
		int[] at = new int[2];
		// The box's position in the window is the base for both tap points.
		v.getLocationInWindow(at);
		for (int far = 0; far < 2; far++) {
			// The first pass taps the box centre; the second taps 20 px past its right and bottom
			// edges. For example, a 100x50 box at (10,10) is tapped at (60,35) and then (130,80).
			float x = at[0] + (far == 0 ? v.getWidth() / 2 : v.getWidth() + 20), y = at[1] + (far == 0 ? v.getHeight() / 2 : v.getHeight() + 20);
			long t = SystemClock.uptimeMillis();
			a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
			// A down and an up at the same point make one tap; finishing must be false after the
			// inside tap and true after the outside one.
			assertEquals(far == 1, a.isFinishing());
		}
	}

	@Test
	public void logoffOkClearsWebViewLogsOutAndOpensLogin() throws Exception {
		DemoApplication app = DemoApplication.getInstance();
		app.setUserName("522401199001011234");
		// Stored credentials give logout a password to remove.
		app.setPassword("1234");
		WebMainActivity web = Robolectric.buildActivity(WebMainActivity.class).setup().get();
		settle(300);
		WebView view = WebMainActivity.views;
		// Setting a cookie first means hasCookies being false afterwards shows cookies were
		// cleared.
		CookieManager.getInstance().setCookie(url, "JSESSIONID=abc");
		LogOffActivity off = Robolectric.buildActivity(LogOffActivity.class).setup().get();
		off.findViewById(R.id.logoffBtn0).performClick();
		assertTrue(off.isFinishing());
		assertTrue(shadowOf(view).wasClearCacheCalled());
		assertTrue(shadowOf(view).wasClearHistoryCalled());
		assertFalse(CookieManager.getInstance().hasCookies());
		assertNull(WebMainActivity.views);
		assertTrue(web.isFinishing());
		assertNull(app.getPassword());
		Intent next = nextStarted();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("islogin", false));
		// the web tab's scheduled scripts find no web view and do nothing
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertNull(nextStarted());
	}

	@Test
	public void logoffCancelAndTouchOutsideClose() throws Exception {
		LogOffActivity off = Robolectric.buildActivity(LogOffActivity.class).setup().get();
		// logoffBtn1 cancels, closing only the prompt.
		off.findViewById(R.id.logoffBtn1).performClick();
		assertTrue(off.isFinishing());
		off = Robolectric.buildActivity(LogOffActivity.class).setup().get();
		tapInsideThenOutside(off, R.id.logoff_layout);
	}

	@Test
	public void exitYesFinishesListedActivitiesAndEndsProcess() throws Exception {
		ShadowProcess.clearKilledProcesses();
		ShowMsgActivity msg = open(new Intent(DemoApplication.getInstance(), ShowMsgActivity.class).putExtra("result", "hi"));
		ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		// exitBtn1 closes the prompt but leaves the earlier activity open and the process alive.
		exit.findViewById(R.id.exitBtn1).performClick();
		assertTrue(exit.isFinishing());
		assertFalse(msg.isFinishing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		tapInsideThenOutside(exit, R.id.exit_layout);
		exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
		// exitBtn0 finishes the ShowMsgActivity opened earlier and kills the process.
		exit.findViewById(R.id.exitBtn0).performClick();
		assertTrue(exit.isFinishing());
		assertTrue(msg.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
