package com.galdevex.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.galdevex.JobCase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J1: the launcher on a first launch and with a saved account. */
public class StartJobsTest extends JobCase {

	@Test
	public void firstLaunchShowsTheWelcomeThenAutoLoginOpensTheMainScreen() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent first = nextStarted(start);
		assertEquals(CUFirstAdv.class.getName(), first.getComponent().getClassName());

		CUFirstAdv adv = Robolectric.buildActivity(CUFirstAdv.class, first).setup().get();
		adv.findViewById(R.id.first_adv_go).performClick();
		assertEquals(StartActivity.class.getName(), nextStarted(adv).getComponent().getClassName());

		login("13800000000", "123456");
		StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals(CUMain.class.getName(), nextStarted(again).getComponent().getClassName());
	}
}
