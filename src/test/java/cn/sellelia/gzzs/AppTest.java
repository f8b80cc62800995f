package cn.sellelia.gzzs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sellelia.gzzs.common.Global;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.PortalServer;

/**
 * Base of the app's tests and of the launcher: starts the portal stand-in once, points the app's
 * settings at it, and does what the host does (runs the main looper, starts the next activity).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static PortalServer portal;
	/** The portal's context path, as the app's settings name it. */
	protected static String url;

	@Before
	public void pointAtPortal() throws Exception {
		if (portal == null) {
			portal = PortalServer.start(PortalServer.DATA);
		}
		url = portal.base() + "gzgbzsjz/";
		Global.fwqcenter = url;
		Global.BasePath = url;
		Global.propath = url;
		Global.MainUrl = url + "servlet/loginSession";
		Global.VersionUrl = url + "version/version.xml";
		Global.ZipVersionUrl = url + "version/zip.json";
		Global.NETWORK_STATE = true;
		Global.sessionid = "";
		Global.initApp();
		Iterator<?> it = Global.apps.keys();
		while (it.hasNext()) {
			JSONObject app = Global.apps.getJSONObject((String) it.next());
			app.put("pcurl", app.getString("pcurl").replaceFirst("^http://[^/]+/", portal.base()));
			app.put("url", app.getString("url").replaceFirst("^http://[^/]+/", portal.base()));
		}
		DemoApplication.getInstance().setAppInfo(Global.apps);
	}

	/** Runs the main looper until background work has had time to post back. */
	protected static void settle(int millis) {
		for (int t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Presses Enter once on v: key down, then key up. */
	protected static void enter(View v) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The activity the app started last, or null. */
	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Builds the activity that intent names, as the host would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The texts of the visible text views under v. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}
}
