package com.ixdarix.makefriend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StubServer;

/**
 * The start, playing the host's part: it starts the server replacement, launches LinkList in
 * Robolectric and prints the texts of each screen that opens, following the screens it starts.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StubServer.get();
		Activity screen = Robolectric.buildActivity(LinkList.class).setup().get();
		while (screen != null) {
			for (int i = 0; i < 20; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
			System.out.println("== " + screen.getClass().getSimpleName() + ": " + AppCase.texts(screen.getWindow().getDecorView()));
			Intent next = shadowOf(screen).getNextStartedActivity();
			screen = next == null ? null
					: Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		}
	}
}
