/*
 * Runs the app's launch path under Robolectric and prints what appears, without asserting
 * anything. It resolves the MAIN/LAUNCHER activity of the app's own package, builds it through
 * setup() and advances the main looper clock. It then prints the text of every visible TextView in
 * the activity's window and repeats once for whatever activity that first screen started.
 */
package com.galdevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/**
 * Starts the app as Android does: the manifest's MAIN/LAUNCHER activity with the real Application.
 * Not a test: run it with `mvn test -Dtest=StartApp` (host setting: see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// With the choreographer paused, frames run only as idleFor moves the looper clock, so
		// animated views cannot keep the looper busy forever.
		ShadowChoreographer.setPaused(true);
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(context.getPackageName());
		// resolveActivity returns null when no launcher activity matches, and the next line would
		// then throw.
		ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
		launch.setClassName(context, info.activityInfo.name);
		Intent next = launch;
		// the launcher screen, then the screen it opens
		for (int step = 0; step < 2 && next != null; step++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, next).setup().get();
			// Fifty rounds of a 100 ms real sleep plus 100 ms of looper time. This gives
			// background threads about five seconds and runs delayed main-thread work posted up to
			// five seconds ahead.
			for (int i = 0; i < 50; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
			System.out.println("Showing: " + activity.getClass().getName());
			print(activity.getWindow().getDecorView());
			// Only the first intent the activity started is followed; null ends the loop early.
			next = shadowOf(activity).getNextStartedActivity();
			System.out.println("Opens next: " + (next == null ? "nothing" : next.getComponent().getClassName()));
		}
	}

	private static void print(View view) {
		// An invisible view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
