/*
 * Exercises the splash update check, the Settings entries and feedback under Robolectric against
 * the stub server. withNewerVersion swaps the server's version answer and restores it in a finally
 * block, so other tests see the installed version again. Dialogs are found through ShadowDialog's
 * latest dialog, polled until one of the wanted class is showing, and clicks on their buttons
 * drive each flow. The external storage state set through ShadowEnvironment decides whether the
 * update download can start. Screens started by a click are read from the next started intent and,
 * where checked further, built from it.
 */
package com.galdevex.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdevex.JobCase;
import com.galdevex.db.DBOperation;
import com.galdevex.stub.AppRunner;
import com.galdevex.unit.SharedPreferUnit;
import com.galdevex.widget.MyDialogConfirm;
import com.galdevex.widget.MyDialogSelect;
import com.galdevex.widget.MyProgress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** J7-J9: update check, Settings, feedback. */
public class SettingJobsTest extends JobCase {

	/**
	 * Read from a system property; if it is unset this is null and the expected URLs below begin
	 * with "null".
	 */
	private static final String HOST = System.getProperty("galdevex.host");

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SettingActivity settings() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for a shown dialog of the given class. */
	@SuppressWarnings("unchecked")
	private static <T extends Dialog> T dialog(Class<T> type) {
		// Both checks are needed because an earlier dialog of another class, or a dismissed one,
		// can still be the latest.
		waitFor(() -> type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
		// The unchecked cast holds because the wait above checked isInstance on this same dialog.
		return (T) ShadowDialog.getLatestDialog();
	}

	/**
	 * Taps the help entry until it opens the pictures (it asks the user to wait until the opening
	 * work, cache size then help image count, is done; off Wi-Fi it asks first) and returns that intent.
	 */
	private static Intent helpPictures(SettingActivity setting) {
		// A one-element array lets the lambda hand back the intent, since locals used in a lambda
		// must be effectively final.
		Intent[] help = new Intent[1];
		waitFor(() -> {
			// Each poll taps again, because a tap made before the opening work ends only asks the
			// user to wait and starts nothing.
			setting.findViewById(R.id.setting_layout_help).performClick();
			if (ShadowDialog.getLatestDialog() instanceof MyDialogConfirm && ShadowDialog.getLatestDialog().isShowing())
				ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
			// The assignment keeps the intent and also ends the wait once one was started.
			return (help[0] = shadowOf(setting).getNextStartedActivity()) != null;
		});
		return help[0];
	}

	/** Runs the test with getversion answering a newer version than the installed 1 / 1.0. */
	private static void withNewerVersion(Runnable test) {
		// setVersion returns the previous answer for restoring; the third field of the new answer
		// is the text the update dialog shows.
		String old = AppRunner.server.setVersion("galdevex", "2|2.0|修复了一些问题");
		try {
			test.run();
		} finally {
			// Restored in finally so a failing assertion does not leave the newer version in place
			// for later tests.
			AppRunner.server.setVersion("galdevex", old);
		}
	}

	@Test
	public void splashOffersANewerVersionAndGoesOnWhenItIsDeclined() {
		app().getSharedPreferences("logincount", 0).edit().putInt("logincount", 1).commit();
		withNewerVersion(() -> {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			MyDialogConfirm offer = dialog(MyDialogConfirm.class);
			assertEquals("修复了一些问题", ((TextView) offer.findViewById(R.id.dialog_content)).getText().toString());
			// Declining the offer must still move on to the login screen.
			offer.findViewById(R.id.dialog_cancel).performClick();
			assertEquals(CULoginActivity.class.getName(), nextStarted(start).getComponent().getClassName());
		});
	}

	@Test
	public void splashGoesOnWhenThereIsNoStorageForTheDownload() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		app().getSharedPreferences("logincount", 0).edit().putInt("logincount", 1).commit();
		withNewerVersion(() -> {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			// With storage removed, accepting the offer must move on to login and show the
			// sdcard_error toast instead of downloading.
			dialog(MyDialogConfirm.class).findViewById(R.id.dialog_ok).performClick();
			assertEquals(CULoginActivity.class.getName(), nextStarted(start).getComponent().getClassName());
			assertEquals(start.getString(R.string.sdcard_error), toast());
		});
	}

	@Test
	public void splashGoesOnWhenTheDownloadFails() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the package cannot be written: a file holds the update folder's name
		File cunion = new File(Environment.getExternalStorageDirectory(), "cunion");
		cunion.mkdirs();
		// The package is written to cunion/Update under external storage, so a plain file under
		// that name stops the write.
		new File(cunion, "Update").createNewFile();
		app().getSharedPreferences("logincount", 0).edit().putInt("logincount", 1).commit();
		withNewerVersion(() -> {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			dialog(MyDialogConfirm.class).findViewById(R.id.dialog_ok).performClick();
			MyProgress progress = dialog(MyProgress.class);
			// The failed download must dismiss its progress dialog and still move on to login.
			assertEquals(CULoginActivity.class.getName(), nextStarted(start).getComponent().getClassName());
			assertFalse(progress.isShowing());
		});
	}

	@Test
	public void splashGoesOnWhenTheDownloadIsCancelledAndTheNextDownloadRunsToItsEnd() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app().getSharedPreferences("logincount", 0).edit().putInt("logincount", 1).commit();
		withNewerVersion(() -> {
			StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			dialog(MyDialogConfirm.class).findViewById(R.id.dialog_ok).performClick();
			// Cancels from the progress dialog, which must also move on to login.
			dialog(MyProgress.class).findViewById(R.id.dialog_progress_cancel).performClick();
			assertEquals(CULoginActivity.class.getName(), nextStarted(start).getComponent().getClassName());

			// A second splash checks that the cancelled download leaves nothing that stops a new
			// one from running to its end.
			StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
			dialog(MyDialogConfirm.class).findViewById(R.id.dialog_ok).performClick();
			MyProgress progress = dialog(MyProgress.class);
			assertEquals(CULoginActivity.class.getName(), nextStarted(again).getComponent().getClassName());
			assertFalse(progress.isShowing());
		});
	}

	@Test
	public void newerVersionFromSettingsIsDownloadedFromTheHostAndRefusedByThePackageCheck() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		withNewerVersion(() -> {
			SettingActivity setting = settings();
			setting.findViewById(R.id.setting_layout_new_version).performClick();
			dialog(MyDialogConfirm.class).findViewById(R.id.dialog_ok).performClick();
			MyProgress progress = dialog(MyProgress.class);
			waitFor(() -> !progress.isShowing());
			// Progress above zero shows bytes arrived from the host; the package check then
			// refuses the file, so no installer is started and the file is gone.
			assertTrue(((ProgressBar) progress.findViewById(R.id.dialog_progress_bar)).getProgress() > 0);
			assertNull(shadowOf(setting).getNextStartedActivity());
			assertFalse(new File(Environment.getExternalStorageDirectory(), "cunion/Update/galdevex2.0.apk").exists());
		});
	}

	@Test
	public void sameVersionFromSettingsSaysItIsTheNewest() {
		SettingActivity setting = settings();
		setting.findViewById(R.id.setting_layout_new_version).performClick();
		// Without withNewerVersion the server answers the installed version, so only the
		// already-newest toast appears.
		waitForToast(setting.getString(R.string.new_versioned));
	}

	@Test
	public void pushAndWifiImageSwitchesAreKept() {
		SettingActivity setting = settings();
		assertEquals("接收", text(setting, R.id.message_text));
		setting.findViewById(R.id.layout_message).performClick();
		dialog(MyDialogConfirm.class).findViewById(R.id.dialog_ok).performClick();
		assertEquals("关闭", text(setting, R.id.message_text));
		// The default passed is 1, so reading 0 shows the switch was written and not just
		// defaulted.
		assertEquals(0, SharedPreferUnit.getPrefer(app(), "pushSwidth", "", 1));
		setting.findViewById(R.id.layout_downimages).performClick();
		// The Wi-Fi-only switch has no fixed start value here, so its state is read from the label
		// after the toggle.
		boolean wifiOnly = text(setting, R.id.downimages_text).equals("开启");

		SettingActivity again = settings();
		assertEquals("关闭", text(again, R.id.message_text));
		// The default -1 matches neither expected value, so this passes only if the switch was
		// stored.
		assertEquals(wifiOnly ? 1 : 0, SharedPreferUnit.getPrefer(app(), "wifiSwidth", "", -1));
		again.findViewById(R.id.layout_message).performClick();
		assertEquals("接收", text(again, R.id.message_text));
		// Turning push back on needs no confirmation and stores 1; the default 0 shows it was
		// written.
		assertEquals(1, SharedPreferUnit.getPrefer(app(), "pushSwidth", "", 0));
	}

	@Test
	public void cacheSizeIsShownAndCleared() throws IOException {
		File cached = new File(app().getCacheDir(), "cached.jpg");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// 2048 bytes, which the screen shows as 2048 / 1024 = 2.00KB.
			out.write(new byte[2048]);
		}
		SettingActivity setting = settings();
		// Used only to wait until the opening work, which includes measuring the cache, is done.
		helpPictures(setting);
		assertEquals("2.00KB", text(setting, R.id.CountSDSize_layout));
		setting.findViewById(R.id.setting_layout_clearSD).performClick();
		dialog(MyDialogConfirm.class).findViewById(R.id.dialog_ok).performClick();
		// Clearing runs after the confirmation, so the size label is polled until it reads 0B.
		waitFor(() -> text(setting, R.id.CountSDSize_layout).equals("0B"));
		assertEquals("缓存已成功清空", toast());
		assertFalse(cached.exists());
	}

	@Test
	public void logOutForgetsTheUserAndOpensTheLoginScreen() {
		login("13800000000", "123456");
		SettingActivity setting = settings();
		setting.findViewById(R.id.setting_layout_exit_account).performClick();
		assertEquals(CULoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
		// Logging out removes the stored user info and blanks the saved password, while the
		// account entry itself stays readable.
		assertNull(DBOperation.getUserInfo(app()));
		assertEquals("", DBOperation.getAccount(app()).getPwd());
	}

	@Test
	public void switchAccountToANewOneKeepsTheSavedAccounts() {
		login("13800000000", "123456");
		SettingActivity setting = settings();
		setting.findViewById(R.id.setting_layout_change_account).performClick();
		ListView list = (ListView) dialog(MyDialogSelect.class).findViewById(R.id.activity_dialog_single_listview);
		// The switch dialog offers two entries; position 1 is taken here as starting a new
		// account.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(CULoginActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
		// The saved account list keeps exactly the one account that was logged in.
		assertEquals(1, DBOperation.getAllAccount(app()).size());
		assertEquals("13800000000", DBOperation.getAccount(app()).getAccount());
	}

	/** Clicks the entry, opens the screen it starts and returns that intent. */
	private static Intent opened(Activity activity, int id) throws ClassNotFoundException {
		activity.findViewById(id).performClick();
		Intent next = nextStarted(activity);
		// Builds the started class from its component name so its onCreate runs with that intent;
		// asSubclass throws ClassCastException if the class is not an Activity.
		Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
		return next;
	}

	@Test
	public void linksOpenTheirScreens() throws ClassNotFoundException {
		SettingActivity setting = settings();
		assertEquals(AboutAppActivity.class.getName(), opened(setting, R.id.setting_layout_about).getComponent().getClassName());
		assertEquals(CUAgreementActivity.class.getName(), opened(setting, R.id.setting_layout_agreement).getComponent().getClassName());
		assertEquals(ProtocolActivity.class.getName(), opened(setting, R.id.setting_layout_regist).getComponent().getClassName());
		assertEquals(GuideActivity.class.getName(), opened(setting, R.id.setting_layout_guide_center).getComponent().getClassName());
		Intent web = opened(setting, R.id.setting_layout_webinfo);
		assertEquals(CUWebView.class.getName(), web.getComponent().getClassName());
		Intent qr = opened(setting, R.id.layout_qr);
		// The QR screen gets a single image URL built from the host.
		assertArrayEquals(new String[] { HOST + "/app_Download/kb_wx.jpg" }, qr.getStringArrayExtra("urlArray"));

		Intent help = helpPictures(setting);
		assertEquals(PhotosActivity.class.getName(), help.getComponent().getClassName());
		// The help pictures are three numbered images under the host's masterimg folder.
		assertArrayEquals(new String[] { HOST + "/app_Download/masterimg/1.jpg", HOST + "/app_Download/masterimg/2.jpg",
				HOST + "/app_Download/masterimg/3.jpg" }, help.getStringArrayExtra("urlArray"));
		Robolectric.buildActivity(PhotosActivity.class, help).setup();
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		login("13800000001", "123456");
		SettingActivity setting = settings();
		setting.findViewById(R.id.setting_layout_feedback).performClick();
		Intent next = nextStarted(setting);
		assertEquals(FeedBackActivity.class.getName(), next.getComponent().getClassName());
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, next).setup().get();
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText("  ");
		feedback.findViewById(R.id.feedback_submit).performClick();
		assertEquals("请输入您的意见或建议！", toast());

		// The nanoTime suffix makes the text unique, so the server's last report can only match
		// this submission.
		String text = "接单提醒太晚了 " + System.nanoTime();
		((EditText) feedback.findViewById(R.id.feedback_edit)).setText(text);
		feedback.findViewById(R.id.feedback_submit).performClick();
		waitForToast("提交成功，感谢您的反馈！");
		// A successful submission closes the feedback screen.
		assertTrue(feedback.isFinishing());
		assertEquals(text, AppRunner.server.lastReport("13800000001"));
	}
}
