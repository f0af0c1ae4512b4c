package com.evlelia.iloho;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Does the host's part in the tests: opens the screen that an activity has started. */
public class Host {

	/** Lets the main thread run what other threads post to it until the condition holds. */
	public static void await(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	public static Activity next(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started", next);
		return open(next);
	}

	/** Opens the screen of a tab as the tab host shows it. */
	public static Activity tab(TabActivity host, String tag) {
		return open(shadowOf(shadowOf(host.getTabHost()).getSpecByTag(tag)).getContentAsIntent());
	}

	private static Activity open(Intent next) {
		try {
			return Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
