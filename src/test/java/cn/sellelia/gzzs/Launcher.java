/*
 * Walks the app from Appstart through up to eight screens, settling 2000 ms on each. For every
 * screen it prints the class name, the visible texts and the latest toast, then opens the next
 * started intent. It stops when nothing was started or the intent has no component, as with an
 * action-only intent.
 */
package cn.sellelia.gzzs;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric, outside the default test run: `mvn -B test -Dtest=Launcher`.
 * Starts the portal stand-in, launches Appstart and, as the host, each activity the app starts,
 * printing each screen it reaches (its class and its visible texts).
 */
public class Launcher extends AppTest {
	@Test
	public void start() throws Exception {
		System.out.println("portal stand-in: " + url);
		Activity screen = Robolectric.buildActivity(Appstart.class).setup().get();
		// The bound of eight stops screens that keep opening each other from looping forever.
		for (int i = 0; i < 8 && screen != null; i++) {
			settle(2000);
			System.out.println("== " + screen.getClass().getName());
			for (String text : texts(screen.getWindow().getDecorView())) {
				System.out.println("   " + text);
			}
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
			}
			Intent next = nextStarted();
			// An action-only intent cannot be opened as an activity here, so it ends the walk.
			screen = next == null || next.getComponent() == null ? null : open(next);
		}
	}
}
