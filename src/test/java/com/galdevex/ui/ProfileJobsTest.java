/*
 * Drives the profile, skills, master page, real-name verification and comment screens under
 * Robolectric against AppRunner.server, acting as a user would. Each test registers or logs in a
 * master, builds the screen's activity, taps its views and hands each recorded start intent to the
 * next activity by hand, then checks toasts, views and the user data stored on the device. Private
 * helpers carry the recurring flows: picking an address on the map screen, ticking multi-choice
 * dialogs, adding a photo through the gallery and rotate screen, paging and refreshing lists by
 * touch, and changing the password through requests so that the app's next re-login fails until it
 * is changed back. Asynchronous replies are polled with waitFor until they reach the views.
 */
package com.galdevex.ui;

import static com.galdevex.ui.UserCentreJobsTest.mainScreen;
import static com.galdevex.ui.UserCentreJobsTest.newMaster;
import static com.galdevex.ui.UserCentreJobsTest.pick;
import static com.galdevex.ui.UserCentreJobsTest.picture;
import static com.galdevex.ui.UserCentreJobsTest.userCentre;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galdevex.JobCase;
import com.galdevex.bean.CUMasterInfo;
import com.galdevex.bean.UserLocation;
import com.galdevex.db.DBOperation;
import com.galdevex.map.MapActivity;
import com.galdevex.map.MapShowActivity;
import com.galdevex.stub.AppRunner;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.unit.MyApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J23-J28: the profile, skills, master pages, verification and comments. */
public class ProfileJobsTest extends JobCase {

	/**
	 * Reads the shown text of the TextView with this id. A missing view throws
	 * NullPointerException instead of returning null, and a view of another type throws
	 * ClassCastException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The address row of the profile screen: the map screen, a typed address found, confirmed, and its result. */
	private static Intent pickOnMap(CUUpdateUserInfo edit, String address) {
		// Tapping the address row only records a MapActivity start under Robolectric, so the map
		// activity is built here from that very intent.
		edit.findViewById(R.id.input_address_layout).performClick();
		Intent mapIntent = nextStarted(edit);
		MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
		((EditText) map.findViewById(R.id.map_layout_address)).setText(address);
		map.findViewById(R.id.top_layout_sure).performClick();// 先按地址定位
		// The lookup runs behind a loading dialog: loading stays null if no dialog was made,
		// otherwise it must have closed before the second tap can confirm the found place.
		waitFor(() -> map.loading == null || !map.loading.isShowing());
		map.findViewById(R.id.top_layout_sure).performClick();// 再确定
		waitFor(map::isFinishing);
		Intent picked = shadowOf(map).getResultIntent();
		// The map's result code and intent go back through the profile's onActivityResult as the
		// framework would deliver them; the intent is returned so callers can compare its address
		// and lat extras with what gets saved.
		shadowOf(edit).receiveResult(mapIntent, shadowOf(map).getResultCode(), picked);
		return picked;
	}

	@Test
	public void editProfileWithMapAddressCityAndAreas() {
		// newMaster returns the phone number, which is needed later to end this master's sessions
		// on the server.
		String tel = newMaster("周师傅");
		CUUserCenter centre = userCentre();
		centre.getView().findViewById(R.id.upUserInfo_layout).performClick();
		// The centre fragment's activity recorded the start, and CUUpdateUserInfo is built from
		// that exact intent so it sees the same extras.
		CUUpdateUserInfo edit = Robolectric.buildActivity(CUUpdateUserInfo.class, nextStarted(centre.getActivity())).setup().get();
		// Waits for the profile load; edits typed before it ends could be replaced by the loaded
		// values.
		waitFor(() -> edit.loading == null || !edit.loading.isShowing());

		Intent picked = pickOnMap(edit, "北京市东城区东长安街");
		String address = picked.getStringExtra("address");
		assertEquals(address, text(edit, R.id.input_address));

		edit.findViewById(R.id.input_serviceCity_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_ok).performClick();// 北京市 北京市
		assertEquals("北京市", text(edit, R.id.input_serviceCity));
		edit.findViewById(R.id.input_area_layout).performClick();
		Dialog areas = ShadowDialog.getLatestDialog();
		areas.findViewById(R.id.multi_spinner_layout_check).performClick();// 全选
		// Select-all then OK is what yields the four district codes asserted after the save.
		areas.findViewById(R.id.dialog_multichoice_ok).performClick();
		edit.findViewById(R.id.input_sex_layout).performClick();
		pick(1);// 女

		((EditText) edit.findViewById(R.id.input_userName)).setText("");
		// An empty name is refused before any request, so the toast is already there and is read
		// at once instead of awaited.
		edit.findViewById(R.id.info_save_btn).performClick();
		assertEquals("请填写您的姓名！", toast());

		((EditText) edit.findViewById(R.id.input_userName)).setText("周大山");
		edit.findViewById(R.id.info_save_btn).performClick();
		// A valid save goes to the server and returns later, so its toast is awaited.
		waitForToast("修改已成功！");
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertTrue(edit.isFinishing());
		// stored again from the login that follows the save
		assertEquals("周大山", DBOperation.getUserInfo(edit).getName());
		assertEquals("女", DBOperation.getUserInfo(edit).getSex());
		UserLocation location = DBOperation.getUserLocation(edit);
		assertEquals(address, location.getWorkAddress());
		// getDoubleExtra's 0 is only the default for a missing extra; the stored latitude must
		// match the map's value to within 1e-6.
		assertEquals(picked.getDoubleExtra("lat", 0), location.getWorkLat(), 1e-6);
		assertEquals("10101|东城区,10102|西城区,10103|朝阳区,10104|海淀区", location.getArea());
		assertEquals(101, MyApplication.serviceCityID);

		// areas changed elsewhere come from the request retried after a session timeout
		assertEquals(1, RequestUrl.common(edit, "editInfo", new String[] { "nickname", "周大山", "address", address,
				"lng", "", "lat", "", "serviceArea", "10101", "sex", "", "sCityID", "0" }).getState());
		// editInfo above sent serviceArea 10101 alone, so an area text of only one district later
		// proves the screen read the server's reply and not the local copy.
		AppRunner.server.endSessions(tel);
		// Only create() runs, so the save button can be tapped before start and resume send the
		// profile request.
		ActivityController<CUUpdateUserInfo> screen = Robolectric.buildActivity(CUUpdateUserInfo.class).create();
		CUUpdateUserInfo again = screen.get();
		// 保存 tapped before that reply: refused, and the reply is not taken for a save
		((EditText) again.findViewById(R.id.input_userName)).setText("");
		again.findViewById(R.id.info_save_btn).performClick();
		assertEquals("请填写您的姓名！", toast());
		// The rest of the lifecycle is driven by hand after the early tap; visible() attaches the
		// window so the views update as on a device.
		screen.start().postCreate(null).resume().visible();
		waitFor(() -> "东城区".equals(text(again, R.id.input_area)));
		assertFalse(again.isFinishing());
	}

	/** Ticks rows of the latest multi-choice dialog and confirms it. */
	private static void tick(int... positions) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.dialog_multichoice_listview);
		// Each position is clicked once, in the order given, through the list's item-click
		// listener; passing a null view relies on that listener using the position only.
		for (int position : positions)
			list.performItemClick(null, position, position);
		// OK is pressed after every tick, so one confirmation carries all chosen rows.
		dialog.findViewById(R.id.dialog_multichoice_ok).performClick();
	}

	/**
	 * Joins every cell of every row with one space, row after row, and trims the trailing space:
	 * cells "A" and "B" give "A B", an empty table gives an empty string. Each child must be a
	 * TableRow and each cell a TextView, or the casts fail.
	 */
	private static String cells(TableLayout table) {
		StringBuilder names = new StringBuilder();
		for (int r = 0; r < table.getChildCount(); r++) {
			TableRow row = (TableRow) table.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++)
				names.append(((TextView) row.getChildAt(c)).getText()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void skillsAreSavedAndShownAgain() {
		newMaster("吴师傅");
		CUMasterData skills = Robolectric.buildActivity(CUMasterData.class).setup().get();
		// The empty-task check comes first, so the category message only appears once a task has
		// been ticked.
		skills.findViewById(R.id.btn_submit).performClick();
		assertEquals("没有选择项目", toast());

		skills.findViewById(R.id.layout_task).performClick();
		tick(0, 2);// 厨具安装, 家电清洗 (the categories the login fetched)
		skills.findViewById(R.id.btn_submit).performClick();
		assertEquals("没有选择类别", toast());
		skills.findViewById(R.id.layout_class).performClick();
		tick(1);// 油烟机
		// The task table is read before the save to show ticks are drawn at once.
		assertEquals("厨具安装 家电清洗", cells((TableLayout) skills.findViewById(R.id.tablelayout_task)));
		((EditText) skills.findViewById(R.id.input_memo)).setText("十年厨具安装经验");
		skills.findViewById(R.id.btn_submit).performClick();
		waitForToast("保存成功！");
		// The finished screen is left alone; the activity built next reads what was stored, not
		// this one's state.
		assertTrue(skills.isFinishing());

		// the login after the save stored the server's copy
		CUMasterData again = Robolectric.buildActivity(CUMasterData.class).setup().get();
		assertEquals("厨具安装 家电清洗", cells((TableLayout) again.findViewById(R.id.tablelayout_task)));
		assertEquals("油烟机", cells((TableLayout) again.findViewById(R.id.tablelayout_class)));
		assertEquals("十年厨具安装经验", text(again, R.id.input_memo));
	}

	/** The texts of a view id in the rows a list's adapter draws. */
	static List<String> rowTexts(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView text = row == null ? null : (TextView) row.findViewById(id);
			if (text != null)
				texts.add(text.getText().toString());
		}
		return texts;
	}

	@Test
	public void ownProfileByIdWithItsCommentsTab() {
		login("13800000000", "123456");// the demo master with a comment; nothing here changes him
		CUUserCenter centre = userCentre();
		centre.getView().findViewById(R.id.head_img).performClick();
		pick(2);// 我的概况
		Intent byId = nextStarted(centre.getActivity());
		// The own page is opened by uid alone, so the detail screen has to fetch the master
		// itself.
		assertEquals(MyApplication.uid, byId.getIntExtra("id", 0));
		CUMasterDetailActivity detail = Robolectric.buildActivity(CUMasterDetailActivity.class, byId).setup().get();
		waitFor(() -> "王师傅".equals(text(detail, R.id.muser_name)));// masterdetail
		waitFor(() -> detail.findViewById(R.id.muser_real) != null);// the pager's first page, once laid out
		assertEquals("已认证", text(detail, R.id.muser_real));
		assertEquals("100%", text(detail, R.id.muser_comment));
		assertEquals("★★★★★", text(detail, R.id.muser_price));

		detail.findViewById(R.id.title_two_right).performClick();// 评价
		ListView comments = (ListView) detail.findViewById(R.id.invite_right_listview);
		// Comments arrive asynchronously after the tab switch, so the row texts are polled until
		// the demo comment shows up.
		waitFor(() -> rowTexts(comments, R.id.comment_detail).contains("安装很专业，准时上门"));
		assertTrue(rowTexts(comments, R.id.comment_Score).contains("好评"));
	}

	/** A new master with comments about him from customers, the newest last; the i-th has the photos images.get(i). */
	private static String masterWithComments(String name, int count, List<String> images) {
		String tel = newMaster(name);
		// Comments are numbered from 0; positions past the end of images get an empty photo
		// string, so an empty list gives no comment a photo.
		for (int i = 0; i < count; i++)
			AppRunner.server.comment(tel, "客户" + i, 5, "评价" + i, i < images.size() ? images.get(i) : "");
		return tel;
	}

	/** The password changed on the master's other phone, which ends his logins here: a login with the stored one fails. */
	private static void passwordChangedElsewhere(String tel, String from, String to) {
		Context app = RuntimeEnvironment.getApplication();
		// Logging in with the old password first gives UpdatePassword a session of this master.
		assertEquals(1, RequestUrl.login(app, tel, from, 1).getState());
		assertEquals(1, RequestUrl.common(app, "UpdatePassword",
				new String[] { "oldPassword", from, "newPassword", to, "rePassword", to }).getState());
		// Ending the sessions afterwards forces the app's next request to log in again with its
		// stored password, which fails until the password is changed back.
		AppRunner.server.endSessions(tel);
	}

	private static int rows(ListView list) {
		// Counts data rows only: a list with one header, one footer and 10 items has an adapter
		// count of 12 and gives 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Flings the list from its top to its end, which asks for the next page. */
	private static void scrollToEnd(ListView list) {
		// Starting from position 0 makes each call a full scroll, so a second call after a lost
		// page moves to the end again instead of staying there.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// a frame lays it out
		// The last adapter position includes any footer, so the scroll reaches the very end of the
		// list.
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
	}

	/** Pulls the list down from its top and lets go, which asks for the first page again. */
	private static void pullToRefresh(ListView list) {
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// a frame lays it out
		// All events share one down time and are spaced 100 ms apart at x 100, so the finger moves
		// from y 10 to 900; the repeated 900 lets the up arrive with no further movement.
		long now = SystemClock.uptimeMillis();
		int[] ys = { 10, 60, 100, 900, 900 };// the row under the finger gives way to the list on the first move
		for (int i = 0; i < ys.length; i++) {
			// First event down, last event up, every one between a move: five y values give one
			// down, three moves and one up.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100 * i, action, 100, ys[i], 0));
		}
	}

	@Test
	public void aMastersCommentsPageOnStartAgainWithTheTabAndALostPageLoadsAgain() {
		// Eleven comments give a first page of ten and a second page of one, which the waits below
		// check.
		String tel = masterWithComments("秦师傅", 11, new ArrayList<>());
		AppRunner.server.endSessions(tel);// masterdetail is asked again after a login
		CUMasterDetailActivity detail = Robolectric.buildActivity(CUMasterDetailActivity.class,
				new Intent().putExtra("id", MyApplication.uid)).setup().get();
		detail.findViewById(R.id.title_two_right).performClick();// 评价, while masterdetail still runs
		// A one-slot array lets the waitFor lambda keep the list it finds, since a lambda cannot
		// assign a local variable.
		ListView[] list = new ListView[1];
		waitFor(() -> (list[0] = (ListView) detail.findViewById(R.id.invite_right_listview)) != null);// once laid out
		ListView comments = list[0];
		// The name is awaited together with the ten rows, so the detail fetch that followed the
		// re-login has finished as well.
		waitFor(() -> rows(comments) == 10 && "秦师傅".equals(text(detail, R.id.muser_name)));
		scrollToEnd(comments);
		waitFor(() -> rows(comments) == 11);

		detail.findViewById(R.id.title_two_left).performClick();
		detail.findViewById(R.id.title_two_right).performClick();// the first page again
		// Waiting for any rows and then asserting exactly ten fails if the second page survived
		// the tab switch.
		waitFor(() -> rows(comments) > 0);
		assertEquals(10, rows(comments));

		// With the password changed elsewhere the app's re-login fails, so the page request is
		// lost and the failure shows as a toast.
		passwordChangedElsewhere(tel, "123456", "654321");
		scrollToEnd(comments);
		waitForToast("密码错误，请重新输入！");// the second page is lost
		passwordChangedElsewhere(tel, "654321", "123456");
		scrollToEnd(comments);// and asked again
		waitFor(() -> rows(comments) == 11);

		passwordChangedElsewhere(tel, "123456", "654321");
		// Clearing the toasts makes the awaited message come from the refresh and not from the
		// earlier lost page.
		ShadowToast.reset();
		pullToRefresh(comments);
		waitForToast("密码错误，请重新输入！");// a lost refresh ends
		passwordChangedElsewhere(tel, "654321", "123456");
		pullToRefresh(comments);// so the next one is sent
		// Ten rows after the refresh show the first page replaced the eleven instead of being
		// added to them.
		waitFor(() -> rows(comments) == 10);
	}

	@Test
	public void recommendedMastersListOpensAMastersPageWithHisAddressOnTheMap() throws Exception {
		newMaster("郑师傅");
		// his address, as the profile screen saves it
		assertEquals(1, RequestUrl.common(RuntimeEnvironment.getApplication(), "editInfo", new String[] { "nickname", "郑师傅",
				"address", "北京市东城区东长安街", "lng", "116.397", "lat", "39.908", "serviceArea", "", "sex", "男",
				"sCityID", "101", "sCityName", "北京市" }).getState());
		mainScreen();
		CUMasterListActivity masters = Robolectric.buildActivity(CUMasterListActivity.class).setup().get();
		ListView list = (ListView) masters.findViewById(R.id.data_listview);
		waitFor(() -> rowTexts(list, R.id.master_name).contains("郑师傅"));// worder_list: the verified masters and me
		List<String> names = rowTexts(list, R.id.master_name);
		assertTrue(names.contains("王师傅"));
		// Rows are matched by name index because their order is not checked.
		assertEquals("北京市.北京市", rowTexts(list, R.id.master_addr).get(names.indexOf("郑师傅")));

		// rowTexts skips headers that lack the name view, so the index counts data rows; adding
		// the header count turns it back into an adapter position.
		list.getAdapter().getView(names.indexOf("郑师傅") + list.getHeaderViewsCount(), null, list).performClick();
		Intent page = nextStarted(masters);
		assertEquals(CUMasterDetailActivity.class.getName(), page.getComponent().getClassName());
		CUMasterDetailActivity detail = Robolectric.buildActivity(CUMasterDetailActivity.class, page).setup().get();
		assertEquals("郑师傅", text(detail, R.id.muser_name));
		waitFor(() -> detail.findViewById(R.id.muser_address_layout) != null);
		assertEquals("北京市东城区东长安街", text(detail, R.id.muser_addr));
		assertEquals("未认证", text(detail, R.id.muser_real));
		detail.findViewById(R.id.muser_address_layout).performClick();
		Intent map = nextStarted(detail);
		assertEquals(MapShowActivity.class.getName(), map.getComponent().getClassName());
		// The coordinates arrive as strings, exactly as they were sent to editInfo.
		assertEquals("39.908", map.getStringExtra("lat"));
		assertEquals("116.397", map.getStringExtra("lng"));
		assertFalse(Robolectric.buildActivity(MapShowActivity.class, map).setup().get().isFinishing());

		// a master with a shown address and no address of his own
		CUMasterInfo noAddress = new CUMasterInfo();
		// Only userID, name and showAddress are set; the page is only checked to build from this
		// extra and show the name.
		JsonData.convertJsonToModel(noAddress, new JSONObject().put("userID", 1).put("name", "郑师傅")
				.put("showAddress", "北京市东城区东长安街"));
		CUMasterDetailActivity shown = Robolectric.buildActivity(CUMasterDetailActivity.class,
				new Intent().putExtra("CUMasterInfo", noAddress)).setup().get();
		assertEquals("郑师傅", text(shown, R.id.muser_name));
	}

	@Test
	public void recommendedMastersPageOnAndALostPageLoadsAgain() {
		Context app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 10; i++) {// verified masters enough for a second page
			// A 137 prefix with eight random digits gives each master a new number; a clash with
			// an earlier run would fail the registration state check.
			String tel = "137" + String.format("%08d", new Random().nextInt(100000000));
			assertEquals(1, RequestUrl.common(app, "sendregistersms", new String[] { "tel", tel }).getState());
			assertEquals(1, RequestUrl.common(app, "registration", new String[] { "userName", tel, "userPwd", "123456",
					"Code", AppRunner.server.smsCode(tel), "Tname", "师傅" + i, "nname", "师傅" + i, "recomID", "" }).getState());
			AppRunner.server.review(tel, 3);
		}
		String tel = newMaster("魏师傅");
		mainScreen();
		CUMasterListActivity masters = Robolectric.buildActivity(CUMasterListActivity.class).setup().get();
		ListView list = (ListView) masters.findViewById(R.id.data_listview);
		waitFor(() -> rows(list) == 10);
		passwordChangedElsewhere(tel, "123456", "654321");
		scrollToEnd(list);
		waitForToast("密码错误，请重新输入！");// the second page is lost
		passwordChangedElsewhere(tel, "654321", "123456");
		scrollToEnd(list);// and asked again
		// More than ten rows, not an exact count, because the list also holds the masters already
		// on the server.
		waitFor(() -> rows(list) > 10);

		passwordChangedElsewhere(tel, "123456", "654321");
		ShadowToast.reset();
		pullToRefresh(list);
		waitForToast("密码错误，请重新输入！");// a lost refresh ends
		passwordChangedElsewhere(tel, "654321", "123456");
		pullToRefresh(list);// so the next one is sent
		waitFor(() -> rows(list) == 10);
	}

	/** Adds a picture on a screen as the user does: 上传照片, the gallery, then the rotate screen's OK. */
	static void addPhoto(Activity screen, int button, String name) throws Exception {
		screen.findViewById(button).performClick();
		pick(1);// 相册
		// getNextStartedActivity removes the start it returns, so it is read once, right after the
		// tap.
		Intent gallery = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The picture made by picture() is handed back as a file Uri, as a gallery result would
		// be.
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture(screen, name, 64, 48))));
		Intent rotate = nextStarted(screen);
		RotaPictureActivity rota = Robolectric.buildActivity(RotaPictureActivity.class, rotate).setup().get();
		rota.findViewById(R.id.top_layout_sure).performClick();
		waitFor(rota::isFinishing);
		// The rotate screen's own result code is passed on, so a failed save would reach the
		// screen as it would on a device; no data intent goes back.
		shadowOf(screen).receiveResult(rotate, shadowOf(rota).getResultCode(), null);
	}

	@Test
	public void realNameVerificationNeedsTwoPhotosThenGoesToReview() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);// a phone with its storage in place
		newMaster("冯师傅");
		CUUserCenter centre = userCentre();
		CUMain main = (CUMain) centre.getActivity();
		centre.getView().findViewById(R.id.layout_authentication).performClick();
		// The start was recorded on the main activity because the centre is shown inside it.
		Intent open = nextStarted(main);
		CUAuthenticationActivity auth = Robolectric.buildActivity(CUAuthenticationActivity.class, open).setup().get();

		auth.findViewById(R.id.top_layout_sure).performClick();// 示例照片
		Intent example = nextStarted(auth);
		ImageView shown = (ImageView) Robolectric.buildActivity(CUShowImage.class, example).setup().get().findViewById(R.id.imgobj);
		// The example photo is checked by the resource id its drawable was made from, not by its
		// pixels.
		assertEquals(R.drawable.auditphoto, shadowOf(shown.getDrawable()).getCreatedFromResId());

		((EditText) auth.findViewById(R.id.input_userName)).setText("冯大力");
		((EditText) auth.findViewById(R.id.input_userCode)).setText("110101199001011234");
		addPhoto(auth, R.id.up_file_layout, "front.jpg");
		auth.findViewById(R.id.input_save_btn).performClick();
		// One photo is refused before any request, so the toast is read at once.
		assertEquals("必须上传身份证的正面与手持身份证两张照片！", toast());

		addPhoto(auth, R.id.up_file_layout, "hand.jpg");
		auth.findViewById(R.id.input_save_btn).performClick();// UpTrueName, then a login
		waitFor(auth::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals("提交成功！请耐心等待管理员审核", toast());
		// The main activity's onActivityResult gets the OK by hand; after it the centre's label
		// must read the reviewing text.
		shadowOf(main).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals(main.getString(R.string.reviewing),
				((TextView) centre.getView().findViewById(R.id.txt_authentication)).getText().toString());

		// under review: read only, filled from cardinfo with the two pictures the server keeps
		CUAuthenticationActivity again = Robolectric.buildActivity(CUAuthenticationActivity.class).setup().get();
		waitFor(() -> text(again, R.id.input_info).equals("您的实名信息正在审核中，请耐心等待！"));
		assertEquals("110101199001011234", text(again, R.id.input_userCode));
		assertEquals(2, ((GridView) again.findViewById(R.id.up_img_gridview)).getAdapter().getCount());
		assertEquals(View.GONE, again.findViewById(R.id.input_save_btn).getVisibility());
	}

	@Test
	public void aRefusedVerificationSentAgainIsRefusedWithoutNewPhotosAndADeletedPhotoIsNotSent() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String tel = newMaster("杜师傅");
		CUAuthenticationActivity auth = Robolectric.buildActivity(CUAuthenticationActivity.class).setup().get();
		((EditText) auth.findViewById(R.id.input_userName)).setText("杜大海");
		((EditText) auth.findViewById(R.id.input_userCode)).setText("110101199001011234");
		addPhoto(auth, R.id.up_file_layout, "front.jpg");
		addPhoto(auth, R.id.up_file_layout, "hand.jpg");
		auth.findViewById(R.id.input_save_btn).performClick();
		waitFor(auth::isFinishing);
		AppRunner.server.review(tel, 4);
		login(tel, "123456");

		// the two pictures the server keeps are shown, but only new ones are sent
		CUAuthenticationActivity again = Robolectric.buildActivity(CUAuthenticationActivity.class).setup().get();
		waitFor(() -> text(again, R.id.input_info).equals("实名认证失败！请重新认证"));
		again.findViewById(R.id.input_save_btn).performClick();
		waitForToast("请上传身份证照片！");
		assertFalse(again.isFinishing());

		GridView grid = (GridView) again.findViewById(R.id.up_img_gridview);
		// One more photo makes three grid items, the two kept ones plus the new one at position 2,
		// which is then removed through its item dialog.
		addPhoto(again, R.id.up_file_layout, "other.jpg");
		assertEquals(3, grid.getAdapter().getCount());
		grid.performItemClick(null, 2, 2);
		pick(1);// 删除图片
		assertEquals(2, grid.getAdapter().getCount());
		// Clearing the toasts makes the second wait see a new refusal, not the first one.
		ShadowToast.reset();
		again.findViewById(R.id.input_save_btn).performClick();
		waitForToast("请上传身份证照片！");
		assertFalse(again.isFinishing());
	}

	@Test
	public void commentsAboutMeWithTheRatingHeader() {
		login("13800000000", "123456");// the demo master with a comment; reading changes nothing
		CUUserCenter centre = userCentre();
		centre.getView().findViewById(R.id.input_comment_layout).performClick();
		CUCommentList comments = Robolectric.buildActivity(CUCommentList.class, nextStarted(centre.getActivity())).setup().get();
		assertEquals("对我的评价", text(comments, R.id.top_layout_title));
		ListView list = (ListView) comments.findViewById(R.id.data_listview);
		waitFor(() -> rowTexts(list, R.id.cmt_dateil).contains("安装很专业，准时上门"));// getcommentlist
		assertEquals("1", text(comments, R.id.cmt_count));
		assertEquals("100%", text(comments, R.id.cmt_reputably));// masterdetail
		assertEquals("★★★★★", text(comments, R.id.cmt_servicePrice));
		assertTrue(rowTexts(list, R.id.cmt_evaluate).contains("★★★★★"));
	}

	@Test
	public void commentsAboutMeOpenTheirOwnPhotosAndTheEmptyPanelStartsAgainFromTheFirstPage() {
		List<String> images = new ArrayList<>();
		// Only the sixteenth comment, index 15, gets a photo URL built from the galdevex.host
		// system property; the others get empty strings.
		for (int i = 0; i < 16; i++)
			images.add(i == 15 ? System.getProperty("galdevex.host") + "/upfiles/photo.jpg" : "");
		String tel = masterWithComments("邓师傅", 16, images);
		CUCommentList comments = Robolectric.buildActivity(CUCommentList.class).setup().get();
		ListView list = (ListView) comments.findViewById(R.id.data_listview);
		// Fifteen rows is the first page; with the newest first, the comment with the photo is row
		// 0.
		waitFor(() -> rows(list) == 15);// the newest first

		// a row shown again for a comment with no photos opens none
		ListAdapter rowsAdapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		View row = rowsAdapter.getView(0, null, list);
		// Row 0, which has a photo, is reused as convertView for row 1, which has none; tapping
		// its picture box must start nothing, so a recycled row keeps no photos from the previous
		// comment.
		rowsAdapter.getView(1, row, list).findViewById(R.id.cmt_imgbox).performClick();
		assertNull(shadowOf(comments).getNextStartedActivity());

		passwordChangedElsewhere(tel, "123456", "654321");
		scrollToEnd(list);
		// In this screen a lost page shows the empty panel instead of only a toast.
		waitFor(() -> comments.findViewById(R.id.listnotdata).getVisibility() == View.VISIBLE);// the second page is lost
		passwordChangedElsewhere(tel, "654321", "123456");
		comments.findViewById(R.id.listnotdatabox).performClick();// and the list asked again
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// Fifteen rows again show the retry loaded from the first page.
		assertEquals(15, rows(list));
	}

	@Test
	public void profileAsksForTheAddressFirstThenTheServiceCity() {
		newMaster("卫师傅");
		CUUpdateUserInfo edit = Robolectric.buildActivity(CUUpdateUserInfo.class).setup().get();
		waitFor(() -> edit.loading == null || !edit.loading.isShowing());
		edit.findViewById(R.id.info_save_btn).performClick();
		// Without an address the save stops at the address check, before the service city is
		// looked at.
		assertEquals("请选择您的地址！", toast());
		pickOnMap(edit, "四川省成都市武侯区人民南路四段");
		edit.findViewById(R.id.info_save_btn).performClick();
		assertEquals("请选择服务城市！", toast());
	}

	@Test
	public void verificationChecksTheIdNumberAndAVerifiedIdIsShownMasked() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String tel = newMaster("蒋师傅");
		CUAuthenticationActivity auth = Robolectric.buildActivity(CUAuthenticationActivity.class).setup().get();
		auth.findViewById(R.id.input_save_btn).performClick();
		assertEquals("真实姓名没有填写！", toast());
		((EditText) auth.findViewById(R.id.input_userName)).setText("蒋小川");
		auth.findViewById(R.id.input_save_btn).performClick();
		assertEquals("身份证号没有填写！", toast());
		((EditText) auth.findViewById(R.id.input_userCode)).setText("11010119900101");
		addPhoto(auth, R.id.up_file_layout, "front.jpg");
		addPhoto(auth, R.id.up_file_layout, "hand.jpg");
		auth.findViewById(R.id.input_save_btn).performClick();
		assertEquals("身份证号填写不正确！", toast());

		((EditText) auth.findViewById(R.id.input_userCode)).setText("11010119900101123X");
		auth.findViewById(R.id.input_save_btn).performClick();
		waitFor(auth::isFinishing);
		AppRunner.server.review(tel, 3);
		CUAuthenticationActivity verified = Robolectric.buildActivity(CUAuthenticationActivity.class).setup().get();
		// The verified screen keeps six leading and three trailing characters with nine stars
		// between: 11010119900101123X becomes 110101*********23X.
		waitFor(() -> text(verified, R.id.input_userCode).equals("110101*********23X"));
		assertEquals("蒋小川", text(verified, R.id.input_userName));
		// Once verified, the upload button is hidden, so no new photos can be added.
		assertEquals(View.GONE, verified.findViewById(R.id.up_file_layout).getVisibility());
	}

	@Test
	public void noCommentsYetShowsTheEmptyPanel() {
		newMaster("沈师傅");
		CUCommentList comments = Robolectric.buildActivity(CUCommentList.class).setup().get();
		waitFor(() -> comments.findViewById(R.id.listnotdata).getVisibility() == View.VISIBLE);
		assertEquals("暂无数据！", text(comments, R.id.listnotdatatext));
		// With no comments the count reads 0, while the praise rate still reads 100%.
		assertEquals("0", text(comments, R.id.cmt_count));
		assertEquals("100%", text(comments, R.id.cmt_reputably));
		assertFalse("没有找到相关数据".equals(toast()));// the server's "not found" is not shown
	}

	@Test
	public void profileByIdAfterTheSessionEndedLogsInAgainAndShowsTheMaster() {
		String tel = newMaster("韩师傅");
		AppRunner.server.endSessions(tel);// the server answers 登录超时 until the next login
		Intent byId = new Intent().putExtra("id", MyApplication.uid);
		// Opened by uid alone, the page must log in again before masterdetail can return the name
		// that is awaited.
		CUMasterDetailActivity detail = Robolectric.buildActivity(CUMasterDetailActivity.class, byId).setup().get();
		waitFor(() -> "韩师傅".equals(text(detail, R.id.muser_name)));
	}
}
