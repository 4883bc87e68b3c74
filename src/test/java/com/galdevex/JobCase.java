package com.galdevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdevex.ui.CULoginActivity;
import com.galdevex.ui.CUMain;
import com.galdevex.ui.R;

import com.galdevex.stub.AppRunner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the job tests share: the stand-in server (AppRunner), frames that run only as the clock
 * moves (the app's loading dialogs animate forever), waiting for the app's threads, its toasts, the
 * screen it opens, a login.
 */
@RunWith(AppRunner.class)
public abstract class JobCase {

	/** MyApplication's CrashHandler, which ends the process after any uncaught exception. */
	protected Thread.UncaughtExceptionHandler appCrashHandler;

	@Before
	public void runFramesWithTheClock() {
		ShadowChoreographer.setPaused(true);
		// the test run goes on after a thread of the app fails; the crash report test puts it back
		appCrashHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/** Lets the main looper and the app's threads run until the condition holds (20 s at most). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The text of the latest toast: the app's own toast view (R.id.mytoast_text) or a plain one. */
	public static String toast() {
		if (ShadowToast.getLatestToast() == null)
			return null;
		View view = ShadowToast.getLatestToast().getView();
		TextView text = view == null ? null : (TextView) view.findViewById(R.id.mytoast_text);
		return text != null ? text.getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the given toast text. */
	public static void waitForToast(String text) {
		waitFor(() -> text.equals(toast()));
	}

	/** Waits until the activity starts another screen, and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Logs in on the login screen, which saves the account and the user's rows, and opens CUMain. */
	public static void login(String phone, String password) {
		CULoginActivity login = Robolectric.buildActivity(CULoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_layout_username)).setText(phone);
		((EditText) login.findViewById(R.id.login_layout_password)).setText(password);
		login.findViewById(R.id.login_layout_login_btn).performClick();
		assertEquals(CUMain.class.getName(), nextStarted(login).getComponent().getClassName());
	}
}
