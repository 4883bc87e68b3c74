/*
 * Drives the launcher screen through Robolectric. On a first launch it starts the welcome screen,
 * whose button returns to the launcher, and once login has stored an account a new launch goes
 * straight to the main screen. A second case raises the app's target SDK to N before launching,
 * and the launcher must still reach the welcome screen.
 */
package com.galdevex.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Build;

import com.galdevex.JobCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** J1: the launcher on a first launch and with a saved account. */
public class StartJobsTest extends JobCase {

	@Test
	public void firstLaunchShowsTheWelcomeThenAutoLoginOpensTheMainScreen() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent first = nextStarted(start);
		assertEquals(CUFirstAdv.class.getName(), first.getComponent().getClassName());

		// The welcome screen is built from the very intent the launcher started, so it sees
		// whatever extras the launcher put in.
		CUFirstAdv adv = Robolectric.buildActivity(CUFirstAdv.class, first).setup().get();
		adv.findViewById(R.id.first_adv_go).performClick();
		assertEquals(StartActivity.class.getName(), nextStarted(adv).getComponent().getClassName());

		// login stores the account, so this new launcher instance takes the saved-account path
		// instead of the first-launch one.
		login("13800000000", "123456");
		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(CUMain.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void launchesWhereThePlatformRefusesWorldReadablePreferences() {
		// as on Android 7 and later for an app that targets it
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(CUFirstAdv.class.getName(), nextStarted(start).getComponent().getClassName());
	}
}
