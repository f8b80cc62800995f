/*
 * Tests three app-wide mechanisms through their real entry points, checking what Robolectric
 * recorded. The first is the first-run guide that Appstart opens over the login screen. The second
 * is NetworkDetectService, which a connectivity broadcast starts and which sets
 * Global.NETWORK_STATE and MainActivity's offline banner. The third is the default
 * uncaught-exception handler, which finishes open activities and kills the process.
 */
package cn.sellelia.gzzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import cn.sellelia.gzzs.common.Global;
import cn.sellelia.gzzs.common.NetworkDetectService;
import cn.sellelia.gzzs.common.UnCeHandler;
import cn.sellelia.gzzs.welcome.GuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/** The guide, the network-change service and the crash handler. */
public class GuideNetworkCrashTest extends AppTest {

	@Test
	public void guideShowsOnceOverTheNextScreen() throws Exception {
		// Forces the guide for this test; the finally block turns it off again so other tests
		// start without it.
		Global.isguide = true;
		try {
			Robolectric.buildActivity(Appstart.class).setup();
			settle(300);
			Intent guide = nextStarted();
			assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
			// The guide is started first and login right after, so the guide sits on top of the
			// login screen.
			assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
			GuideActivity g = open(guide);
			View image = g.findViewById(R.id.image);
			// Four taps leave the guide open; the fifth finishes it.
			for (int i = 0; i < 4; i++) {
				image.performClick();
			}
			assertFalse(g.isFinishing());
			image.performClick();
			assertTrue(g.isFinishing());
			assertEquals("1.0.0", Global.version);
			// A second start after the guide has been finished goes straight to login and starts
			// no guide.
			Robolectric.buildActivity(Appstart.class).setup();
			settle(300);
			assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
			assertNull(nextStarted());
		} finally {
			Global.isguide = false;
		}
	}

	@Test
	public void networkChangeSetsStateAndBanner() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View banner = main.findViewById(R.id.rl_error_item);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Empties the queue of started services, so the next one read is the one the broadcast
		// started.
		while (shadowOf(main.getApplication()).getNextStartedService() != null) {
		}
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		settle(100);
		Intent started = shadowOf(main.getApplication()).getNextStartedService();
		// The service is built from the started intent and run by hand, with start ids 1 and then
		// 2.
		ServiceController<NetworkDetectService> sc = Robolectric.buildService(NetworkDetectService.class, started).create()
				.startCommand(0, 1);
		settle(100);
		assertFalse(Global.NETWORK_STATE);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The service stops itself after a single check.
		assertTrue(shadowOf(sc.get()).isStoppedBySelf());
		// With Wi-Fi connected, the next run sets the state to true and hides the banner.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildService(NetworkDetectService.class, started).create().startCommand(0, 2);
		settle(100);
		assertTrue(Global.NETWORK_STATE);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void uncaughtExceptionEndsTheActivities() throws Exception {
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof UnCeHandler);
		// Clears the record of killed processes, so wasKilled reflects only this test.
		ShadowProcess.clearKilledProcesses();
		ShowMsgActivity msg = open(new Intent(DemoApplication.getInstance(), ShowMsgActivity.class).putExtra("result", "hi"));
		Thread t = new Thread(new Runnable() {
			public void run() {
				throw new IllegalStateException("crash");
			}
		});
		t.start();
		// join waits until the crash has gone through the handler on that thread before anything
		// is asserted.
		t.join();
		assertTrue(msg.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
