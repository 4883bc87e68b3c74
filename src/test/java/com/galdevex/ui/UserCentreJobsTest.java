/*
 * Exercises the user-centre fragment of the main screen against the server held by AppRunner. Each
 * test registers a new account through the same actions the register screen sends, opens the main
 * screen's 我的 tab and checks what the fragment shows or starts. Helpers build the screen and wait
 * until its asynchronous first load has finished, tap items of the latest single-choice dialog,
 * fake a pull-down gesture and write a JPEG. Server-side changes such as a recharge, a deposit or
 * a review are made between steps and picked up through the 刷新 button or a pull-down.
 */
package com.galdevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdevex.JobCase;
import com.galdevex.db.DBOperation;
import com.galdevex.unit.SharedPreferUnit;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.stub.AppRunner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

/** J22: the user centre (CUMain's 我的 tab). */
@Config(shadows = { OrderSteps.RealTabHost.class, OrderSteps.RealTabSpec.class })
public class UserCentreJobsTest extends JobCase {

	/** Registers a fresh master through the server's actions, as the register screen sends them, and logs him in. */
	static String newMaster(String name) {
		// A random eight-digit suffix is zero padded, so nextInt 42 gives 13900000042. Each test
		// therefore gets a number the server has likely not seen, and registration does not clash
		// with an earlier account.
		String tel = "139" + String.format("%08d", new Random().nextInt(100000000));
		android.content.Context app = RuntimeEnvironment.getApplication();
		// The registration code is read back from the server after sendregistersms. Registration
		// then sends it together with the password 123456, which the login below uses.
		assertEquals(1, RequestUrl.common(app, "sendregistersms", new String[] { "tel", tel }).getState());
		String code = AppRunner.server.smsCode(tel);
		assertEquals(1, RequestUrl.common(app, "registration", new String[] { "userName", tel, "userPwd", "123456",
				"Code", code, "Tname", name, "nname", name, "recomID", "" }).getState());
		login(tel, "123456");
		return tel;
	}

	/** Taps an item of the latest single-choice dialog (MyDialogSelect). */
	static void pick(int position) {
		ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_single_listview);
		// performItemClick with a null view still runs the list's item listener, with the given
		// position as both position and id.
		list.performItemClick(null, position, position);
	}

	/** CUMain as the app opens it, on 首页 (whose start reads the city list the other screens use). */
	static CUMain mainScreen() {
		CUMain main = Robolectric.buildActivity(CUMain.class).setup().get();
		// The fragment is attached asynchronously, so this polls on its tag rather than returning
		// as soon as the activity is set up.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("首页") != null);
		return main;
	}

	/** CUMain as the app opens it, then its 我的 tab. */
	static CUUserCenter userCentre() {
		CUMain main = mainScreen();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("我的");
		// A one-element array lets the lambda, which can only capture effectively final locals,
		// hand back the fragment it found.
		CUUserCenter[] centre = new CUUserCenter[1];
		// Both conditions are needed: the tag shows the fragment is added, and a non-null view
		// means onCreateView has run, so findViewById on it works.
		waitFor(() -> (centre[0] = (CUUserCenter) main.getSupportFragmentManager().findFragmentByTag("我的")) != null
				&& centre[0].getView() != null);
		// its first load logs in again (rewriting the stored user) and then asks the message count
		waitFor(() -> SharedPreferUnit.getPrefer(main, "handler_message", "all_message", -1) >= 0);
		return centre[0];
	}

	private static String text(CUUserCenter centre, int id) {
		// getView() is non-null here because userCentre waited for it before returning the
		// fragment.
		return ((TextView) centre.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void refreshShowsTheServersFiguresAndTheBusyStatusIsSaved() {
		String tel = newMaster("赵师傅");
		CUUserCenter centre = userCentre();
		assertEquals(1, SharedPreferUnit.getPrefer(centre.getActivity(), "handler_message", "all_message", -1));// the welcome notice
		assertEquals("赵师傅", text(centre, R.id.user_name));
		assertEquals(tel, text(centre, R.id.user_tel));
		assertEquals("接单已开启", text(centre, R.id.txt_busyStatus));

		// This opens the busy-status chooser. Item 1 sets the label to paused at once, while the
		// stored state only turns to 2 after the login that follows the save.
		centre.getView().findViewById(R.id.layout_busyStatus).performClick();
		pick(1);
		assertEquals("接单已暂停", text(centre, R.id.txt_busyStatus));
		// the save is followed by a login, which stores the server's state
		waitFor(() -> DBOperation.getUserLocation(centre.getActivity()).getState() == 2);
	}

	@Test
	public void avatarFromTheGalleryIsSquaredUploadedAndComesBackOnRefresh() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// a phone with its storage in place
		newMaster("孙师傅");
		CUUserCenter centre = userCentre();
		CUMain main = (CUMain) centre.getActivity();
		centre.getView().findViewById(R.id.head_img).performClick();
		pick(0);// 修改头像
		pick(1);// 相册
		Intent gallery = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The 80×60 picture is not square, so the width-equals-height check on the rotated file
		// below shows that the rotate step squares it.
		File picture = picture(main, "gallery.jpg", 80, 60);
		// Delivering the gallery result as a file URI makes the main screen start the rotate
		// screen, passing that file's path as the path extra.
		shadowOf(main).receiveResult(gallery, android.app.Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));

		Intent rotate = nextStarted(main);
		assertEquals(picture.getPath(), rotate.getStringExtra("path"));
		// The rotate screen is built from the intent the main screen started, so it reads the same
		// path extra. Its confirm button writes the newPath file and finishes with RESULT_OK.
		RotaPictureActivity rota = Robolectric.buildActivity(RotaPictureActivity.class, rotate).setup().get();
		rota.findViewById(R.id.top_layout_sure).performClick();
		waitFor(rota::isFinishing);
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(rota).getResultCode());
		Bitmap square = BitmapFactory.decodeFile(rotate.getStringExtra("newPath"));
		assertEquals(square.getWidth(), square.getHeight());
		// The rotate result is handed back to the main screen by hand, which starts the upload
		// that shows the fragment's loading dialog.
		shadowOf(main).receiveResult(rotate, android.app.Activity.RESULT_OK, null);
		// This waits for the dialog both to exist and to be dismissed, so the upload has ended
		// before the refresh.
		waitFor(() -> centre.loading != null && !centre.loading.isShowing());

		centre.getView().findViewById(R.id.top_layout_back).performClick();// 刷新
		// String.valueOf turns a still-null avatar URL into "null" instead of throwing. The
		// refresh stores the server's avatar URL, which now lies under /upfiles/.
		waitFor(() -> String.valueOf(DBOperation.getUserLocation(main).getGravaterUrl()).contains("/upfiles/"));
	}

	@Test
	public void balanceIsShownLessTheEarnestDeposit() {
		String tel = newMaster("钱师傅");
		// 300 is recharged and then 120 is moved into the deposit. The balance therefore shows 300
		// − 120 = 180.00, and both deposit labels show 120.00.
		assertTrue(AppRunner.server.paidRecharge(tel, 300));
		// the deposit as the earnest screen sends it
		assertEquals(1, RequestUrl.common(RuntimeEnvironment.getApplication(), "addensure", new String[] { "money", "120" }).getState());
		CUUserCenter centre = userCentre();
		assertEquals("￥ 180.00", text(centre, R.id.user_amount));
		assertEquals("诚信保障金：￥120.00", text(centre, R.id.user_area));
		assertEquals("￥120.00", text(centre, R.id.input_earnest));
	}

	@Test
	public void verificationRowFollowsTheReview() {
		String tel = newMaster("陈师傅");
		CUUserCenter centre = userCentre();
		// A freshly registered account has no verification yet.
		assertEquals("未认证", text(centre, R.id.txt_authentication));

		AppRunner.server.review(tel, 4);// refused
		centre.getView().findViewById(R.id.top_layout_back).performClick();// 刷新
		// The refresh reply arrives later than the click, so the label is polled instead of read
		// at once.
		waitFor(() -> "审核失败".equals(text(centre, R.id.txt_authentication)));
		centre.getView().findViewById(R.id.layout_authentication).performClick();
		assertEquals("您的实名信息未通过审核，请修改后重新提交！", toast());
		CUAuthenticationActivity auth = Robolectric.buildActivity(CUAuthenticationActivity.class,
				nextStarted(centre.getActivity())).setup().get();
		waitFor(() -> "实名认证失败！请重新认证".equals(((TextView) auth.findViewById(R.id.input_info)).getText().toString()));
		assertEquals(View.VISIBLE, auth.findViewById(R.id.input_save_btn).getVisibility());// may send again

		AppRunner.server.review(tel, 3);
		// This time the pull-down gesture does the reload, which shows the second refresh path
		// reaches the same update.
		pullDown(centre.getView().findViewById(R.id.refresh_view));// 下拉刷新
		waitFor(() -> "已认证".equals(text(centre, R.id.txt_authentication)));
	}

	@Test
	public void linksOpenTheirScreens() {
		newMaster("许师傅");
		CUUserCenter centre = userCentre();
		// rows and screens are parallel arrays, and each row click must start the class at the
		// same index. The third and fourth rows both open CUAmountLogList.
		int[] rows = { R.id.upUserInfo_layout, R.id.input_earnest_layout, R.id.price_layout, R.id.input_integer_layout,
				R.id.input_comment_layout, R.id.input_feedback_layout, R.id.top_layout_sure };
		Class<?>[] screens = { CUUpdateUserInfo.class, CUAmountEnsureActivity.class, CUAmountLogList.class,
				CUAmountLogList.class, CUCommentList.class, FeedBackActivity.class, SettingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			centre.getView().findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(centre.getActivity()).getComponent().getClassName());
		}
		// Leftover started intents are cleared so that the wait below sees only the one started
		// for a result.
		shadowOf(centre.getActivity()).clearNextStartedActivities();
		centre.getView().findViewById(R.id.input_payaccount_layout).performClick();// asks payaccount first
		IntentForResult[] opened = new IntentForResult[1];
		waitFor(() -> (opened[0] = shadowOf(centre.getActivity()).getNextStartedActivityForResult()) != null);
		// Only the low 16 bits are compared, because a request started from a support fragment
		// carries the fragment's index in the high bits.
		assertEquals(10, opened[0].requestCode & 0xffff);// its result rereads the stored figures
		Intent account = opened[0].intent;
		assertEquals(CUAmountActivity.class.getName(), account.getComponent().getClassName());
		// A new account has no bank account, so the count passed on is "0".
		assertEquals("0", account.getStringExtra("bankCount"));
	}

	/** A finger pulling the view down far and letting go. */
	private static void pullDown(View view) {
		// All four events share one down time, so they form a single gesture that moves from y 10
		// through 400 to 900 before the release.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_MOVE, 100, 900, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	/** A real JPEG picture in the app's files dir. */
	static File picture(android.content.Context context, String name, int width, int height) throws Exception {
		// The bitmap is filled with a colour so the JPEG holds real pixels. Quality 90 gives a
		// file that BitmapFactory can decode again.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		File file = new File(context.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
