/*
 * Robolectric tests of a master's orders: the tabs of CUMain's 订单 tab, the actions on their rows,
 * and the activities those actions start. Each test creates a new master and orders through
 * OrderSteps and the stub server. It then clicks through the screens and checks toasts, dialogs,
 * the next started intent, and the order as the server holds it, via mine. Started activities are
 * not launched by themselves: a test takes the intent from nextStarted, builds the activity from
 * it, and feeds results back with receiveResult. OrderRulesTest also calls the static helpers
 * here.
 */
package com.galdevex.ui;

import static com.galdevex.ui.OrderSteps.addPhoto;
import static com.galdevex.ui.OrderSteps.app;
import static com.galdevex.ui.OrderSteps.confirm;
import static com.galdevex.ui.OrderSteps.dialogText;
import static com.galdevex.ui.OrderSteps.hubOrder;
import static com.galdevex.ui.OrderSteps.mine;
import static com.galdevex.ui.OrderSteps.newMaster;
import static com.galdevex.ui.OrderSteps.openChoices;
import static com.galdevex.ui.OrderSteps.order;
import static com.galdevex.ui.OrderSteps.orderAction;
import static com.galdevex.ui.OrderSteps.photo;
import static com.galdevex.ui.OrderSteps.pick;
import static com.galdevex.ui.OrderSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevex.JobCase;
import com.galdevex.bean.OrderModel;
import com.galdevex.imp.OnMyMultiClickListener;
import com.galdevex.stub.AppRunner;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogDateTime;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J14-J20: my orders' tabs, the actions on their rows, and the screens an order opens. */
public class OrderJobsTest extends JobCase {

	/** CUMain opened on the 订单 tab (CUOrder), once its list of pending orders is on screen. */
	static CUOrder orders() {
		// The "tabID" extra opens CUMain on 订单, which is also the fragment's tag.
		CUMain main = OrderSteps.main(new Intent().putExtra("tabID", "订单"));
		CUOrder[] orders = new CUOrder[1];
		// The fragment, its view and the middle list are polled together, since each can appear
		// later than the one before.
		waitFor(() -> (orders[0] = (CUOrder) main.getSupportFragmentManager().findFragmentByTag("订单")) != null
				&& orders[0].getView() != null && orders[0].getView().findViewById(R.id.invite_mid_listview) != null);
		return orders[0];
	}

	@After
	public void closeTheMainScreens() {
		OrderSteps.closeMains();
	}

	/**
	 * A tab's list is looked up right after its title is clicked, so this polls until the
	 * fragment's view holds a list with that id.
	 */
	static ListView list(CUOrder orders, int id) {
		ListView[] list = new ListView[1];
		waitFor(() -> (list[0] = (ListView) orders.getView().findViewById(id)) != null);
		return list[0];
	}

	/** The row of an order once the list shows it. */
	static View rowOf(ListView list, int orderId) {
		// row gives null until the list shows the order, so it is polled and then looked up again,
		// because waitFor keeps no result.
		waitFor(() -> row(list, orderId) != null);
		return row(list, orderId);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String tomorrow() {
		// 86400000 ms is 24 hours, so this gives the current time one day ahead in the date-time
		// form the servicedate action is sent.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 86400000L));
	}

	/** Pulls the list down past its head and lets go, as a finger refreshes it. */
	static void pullToRefresh(ListView list) {
		// All three events share time 0; the move from y 0 to y 600 drags well past the list head,
		// and the release at the same point lets it refresh.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 0, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 600, 0));
	}

	@Test
	public void myOrdersTabsListQuotedPendingAndFinishedOrdersAndRefresh() {
		String tel = newMaster("冯师傅");
		// An order not yet given to anyone, which the addQuote request then quotes on as this
		// master.
		int quoted = order("已报价订单", 0, 1, "");
		assertEquals(1, RequestUrl.common(app(), RequestUrl.headServer, "addQuote", new String[] { "orderid", "" + quoted,
				"userTel", tel, "userName", "冯师傅", "price", "99", "userAddress", "", "text", "" }, 0).getState());
		int pending = order("进行中订单", 150, 4, tel);
		int done = order("已完成订单", 150, 8, tel);

		CUOrder orders = orders();
		ListView mid = list(orders, R.id.invite_mid_listview);
		rowOf(mid, pending);
		// The finished order is only on the right tab, and the pending one only on the middle tab.
		assertNull(row(mid, done));

		orders.getView().findViewById(R.id.title_three_right).performClick();
		ListView right = list(orders, R.id.invite_right_listview);
		assertEquals("评价", text(rowOf(right, done), R.id.order_btnB));
		assertNull(row(right, pending));

		orders.getView().findViewById(R.id.title_three_left).performClick();
		ListView left = list(orders, R.id.invite_left_listview);
		assertEquals("我已报价", text(rowOf(left, quoted), R.id.operation));

		orders.getView().findViewById(R.id.title_three_mid).performClick();
		rowOf(mid, pending);
		// An order created after the list loaded appears only once the pull-down refresh has
		// reloaded it.
		int later = order("新到订单", 80, 4, tel);
		pullToRefresh(mid);
		rowOf(mid, later);
	}

	@Test
	public void aGrabbedOrderIsConfirmedAndItsServiceStartedFromTheList() {
		String tel = newMaster("陈师傅");
		AppRunner.server.review(tel, 3);
		login(tel, "123456");
		int id = order("抢单订单", 150, 1, "");
		// CUIndex lists the orders open to quote, where this one shows the grab action.
		CUIndex index = Robolectric.buildActivity(CUIndex.class).setup().get();
		ListView quotable = (ListView) index.findViewById(R.id.order_layout_listview);
		assertEquals("我要抢单", text(rowOf(quotable, id), R.id.operation));
		row(quotable, id).findViewById(R.id.operation).performClick();
		// Building the next activity from this intent carries its extras over, as a real launch
		// would.
		Intent grab = nextStarted(index);
		CUQuoteActivity quote = Robolectric.buildActivity(CUQuoteActivity.class, grab).setup().get();
		assertEquals("150.00", text(quote, R.id.quote_price));
		quote.findViewById(R.id.quote_submit).performClick();
		assertEquals("抢单成功！", nextStarted(quote).getStringExtra("title"));

		CUOrder orders = orders();
		ListView mid = list(orders, R.id.invite_mid_listview);
		assertEquals("确认抢单", text(rowOf(mid, id), R.id.order_btnB));
		row(mid, id).findViewById(R.id.btnB_box).performClick();
		assertEquals("用户已采纳您的报价，请核实信息并再次确认接单！", dialogText());
		confirm();
		// Confirming the first dialog leads to a second one that needs its own confirm before the
		// action is sent.
		waitFor(() -> dialogText().startsWith("注意：请您及时与消费者联系"));
		confirm();
		waitForToast(app().getString(R.string.set_success));
		// The success toast comes before the list reloads, so the new button text is waited for.
		waitFor(() -> "开始服务".equals(text(row(mid, id), R.id.order_btnB))); // the list reloads
		assertEquals("预约客户", text(row(mid, id), R.id.order_btnC));

		// once the visit is booked, the service starts from the same row
		assertEquals("预约时间已保存！", orderAction(mine(id), "type", "servicedate", "date", tomorrow(), "data", ""));
		pullToRefresh(mid);
		// The start button gets its click listener only when the row is rebuilt with the
		// appointment, so the listener is waited on rather than the text.
		waitFor(() -> row(mid, id).findViewById(R.id.btnB_box).hasOnClickListeners());
		row(mid, id).findViewById(R.id.btnB_box).performClick();
		assertEquals("确认在客户家准备开始服务！", dialogText());
		confirm();
		waitFor(() -> "服务验收".equals(text(row(mid, id), R.id.order_btnB)));
		assertEquals(5, mine(id).getStatus());
	}

	@Test
	public void orderDetailLeadsToAPriceChangeAndItsAmounts() {
		String tel = newMaster("褚师傅");
		int id = order("改价订单", 150, 4, tel);
		CUOrder orders = orders();
		ListView mid = list(orders, R.id.invite_mid_listview);
		rowOf(mid, id).findViewById(R.id.order_infoBox).performClick();
		Intent detailIntent = nextStarted(orders.getActivity());
		assertEquals(CUOrderDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
		CUOrderDetailActivity detail = Robolectric.buildActivity(CUOrderDetailActivity.class, detailIntent).setup().get();
		assertEquals("改价订单", text(detail, R.id.detail_title));
		assertEquals("￥150.00", text(detail, R.id.detail_price));

		// Submitting with no fee type picked is refused before any request is made.
		detail.findViewById(R.id.detail_upprice).performClick();
		Intent upIntent = nextStarted(detail);
		CUOrderUpPriceActivity upPrice = Robolectric.buildActivity(CUOrderUpPriceActivity.class, upIntent).setup().get();
		upPrice.findViewById(R.id.feedback_submit).performClick();
		assertEquals("费用类型没有选择！", toast());
		openChoices(upPrice.findViewById(R.id.input_class_layout)); // orderclasslist
		// The first entry of the fee-type choices is 材料费.
		pick(0);
		assertEquals("材料费", text(upPrice, R.id.input_class));
		((EditText) upPrice.findViewById(R.id.input_price)).setText("50");
		upPrice.findViewById(R.id.feedback_submit).performClick();
		waitForToast("改价已提交！");
		assertTrue(upPrice.isFinishing());

		shadowOf(detail).receiveResult(upIntent, Activity.RESULT_CANCELED, null);
		// 150.00 plus the 50 material fee gives ￥200.00; the detail reloads even though the result
		// code is RESULT_CANCELED.
		waitFor(() -> "￥200.00".equals(text(detail, R.id.detail_price)));
		detail.findViewById(R.id.detail_amount).performClick();
		CUOrderAmountList amounts = Robolectric.buildActivity(CUOrderAmountList.class, nextStarted(detail)).setup().get();
		LinearLayout rows = (LinearLayout) amounts.findViewById(R.id.contentbox);
		waitFor(() -> rows.getChildCount() == 3); // 服务费, 材料费, 费用合计 (orderpricelist)
		assertEquals("￥200.00", text(amounts, R.id.order_price));
		assertEquals("材料费", ((TextView) ((LinearLayout) rows.getChildAt(1)).getChildAt(0)).getText().toString());
	}

	@Test
	public void serviceAcceptanceNeedsTheCustomersCodeAndTwoPhotos() {
		String tel = newMaster("卫师傅");
		int id = order("验收订单", 120, 4, tel);
		assertEquals("预约时间已保存！", orderAction(mine(id), "type", "servicedate", "date", tomorrow(), "data", ""));
		assertEquals("已开始服务！", orderAction(mine(id), "type", "setservice"));
		CUOrder orders = orders();
		ListView mid = list(orders, R.id.invite_mid_listview);
		assertEquals("服务验收", text(rowOf(mid, id), R.id.order_btnB));
		row(mid, id).findViewById(R.id.btnB_box).performClick();
		Intent acceptIntent = nextStarted(orders.getActivity());
		CUSubCodeImgActivity accept = Robolectric.buildActivity(CUSubCodeImgActivity.class, acceptIntent).setup().get();

		// On this screen the top confirm button resends the customer's code instead of saving.
		accept.findViewById(R.id.top_layout_sure).performClick(); // resend the code
		waitForToast("已重向客户发送验证码信息！");
		((EditText) accept.findViewById(R.id.input_code)).setText(AppRunner.server.serviceCode(id));
		GridView photos = (GridView) accept.findViewById(R.id.up_img_gridview);
		addPhoto(accept, "sign");
		waitFor(() -> photos.getAdapter().getCount() == 1);
		accept.findViewById(R.id.input_save_btn).performClick();
		// One photo is refused: acceptance needs both the signed sheet and the finished-work
		// photo.
		assertEquals("照片不足两张，必须上传客户签单及完工照片！", toast());
		addPhoto(accept, "done");
		waitFor(() -> photos.getAdapter().getCount() == 2);
		accept.findViewById(R.id.input_save_btn).performClick();
		// The 120.00 in the message is the order's price of 120.
		assertEquals("验收已成功，服务费用共120.00元已转入您的余额！是否需要立即查看？", dialogText());
		assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
		confirm();
		Intent log = nextStarted(accept);
		assertEquals(CUAmountLogList.class.getName(), log.getComponent().getClassName());
		// The balance log opens with typeID 0.
		assertEquals(0, log.getIntExtra("typeID", -1));
	}

	@Test
	public void logisticsSignOffNeedsAPhoto() {
		String tel = newMaster("蒋师傅");
		int id = hubOrder("物流订单", 2, tel);
		CUOrder orders = orders();
		ListView mid = list(orders, R.id.invite_mid_listview);
		assertEquals("确认收货", text(rowOf(mid, id), R.id.order_btnB));
		row(mid, id).findViewById(R.id.btnB_box).performClick();
		Intent hubIntent = nextStarted(orders.getActivity());
		// Built without an "orderID" extra, the screen finishes in setup.
		assertTrue(Robolectric.buildActivity(CUSubHubImgActivity.class, new Intent()).setup().get().isFinishing()); // no order: it closes
		CUSubHubImgActivity hub = Robolectric.buildActivity(CUSubHubImgActivity.class, hubIntent).setup().get();
		hub.findViewById(R.id.input_save_btn).performClick();
		assertEquals("必须上传照片！", toast());
		addPhoto(hub, "hub");
		waitFor(() -> ((GridView) hub.findViewById(R.id.up_img_gridview)).getAdapter().getCount() == 1);
		hub.findViewById(R.id.input_save_btn).performClick();
		waitForToast("签收成功！");
		assertEquals(Activity.RESULT_OK, shadowOf(hub).getResultCode());
		// Signing off a logistics order moves it to status 5, the same status a started service
		// reaches.
		assertEquals(5, mine(id).getStatus());
	}

	@Test
	public void aProblemReportSendsTheTextAndAPhoto() {
		String tel = newMaster("沈师傅");
		int id = order("问题订单", 150, 4, tel);
		CUOrderDetailActivity detail = Robolectric.buildActivity(CUOrderDetailActivity.class,
				new Intent().putExtra("orderID", id)).setup().get();
		waitFor(() -> "问题订单".equals(text(detail, R.id.detail_title)));
		detail.findViewById(R.id.detail_submit).performClick();
		CUOrderSubmitActivity report = Robolectric.buildActivity(CUOrderSubmitActivity.class, nextStarted(detail)).setup().get();
		report.findViewById(R.id.feedback_submit).performClick();
		assertEquals("请填写详细的问题", toast());
		// without storage a picture from the gallery has nowhere to go
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		report.findViewById(R.id.up_file_layout).performClick();
		pick(1);
		shadowOf(report).receiveResult(nextStarted(report), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("nowhere"))));
		assertEquals(report.getString(R.string.sdcard_error), toast());
		assertNull(shadowOf(report).getNextStartedActivity());
		addPhoto(report, "problem");
		waitFor(() -> ((GridView) report.findViewById(R.id.up_img_gridview)).getAdapter().getCount() == 1);
		((EditText) report.findViewById(R.id.feedback_edit)).setText("客户家燃气管道老化");
		report.findViewById(R.id.feedback_submit).performClick();
		waitForToast("问题已提交，客服将尽快处理！");
		OrderModel model = mine(id);
		// The report sets the question status to "1" and stores its text in the last-update field.
		assertEquals("1", model.getQuestionStatus());
		assertEquals("客户家燃气管道老化", model.getLastUpDate());
	}

	@Test
	public void theDatePickerStartsTomorrowOnAnUnreadableDateAndReturnsTheYearItShows() {
		// A bare Activity is enough to host the dialog.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] picked = new String[1];
		OnMyMultiClickListener listener = new OnMyMultiClickListener() {
			public void onMySureClick(Bundle bundle) {
				picked[0] = bundle.getString("datatime");
			}

			public void onMyCancelClick() {
			}
		};
		// "明天上午" is not a date the dialog can read, so its wheels start at this time tomorrow.
		new MyDialogDateTime(activity, "明天上午", listener, 3).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_ok).performClick();
		String tomorrow = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000));
		assertTrue(picked[0], picked[0].startsWith(tomorrow));

		// a year list without the given year: the wheel shows its first year
		new MyDialogDateTime(activity, "2030-05-06 07:08:09", listener, new String[] { "2031", "2032" }).show();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_ok).performClick();
		assertEquals("2031-05-06 07:08:09", picked[0]);
	}

	@Test
	public void anAppointmentInThePastIsRefusedAndAGoodOneSaved() {
		String tel = newMaster("韩师傅");
		int id = order("预约订单", 150, 4, tel);
		CUOrder orders = orders();
		ListView mid = list(orders, R.id.invite_mid_listview);
		assertEquals("预约客户", text(rowOf(mid, id), R.id.order_btnC));
		row(mid, id).findViewById(R.id.order_btnC).performClick();
		Intent dateIntent = nextStarted(orders.getActivity());
		SetDateActivity set = Robolectric.buildActivity(SetDateActivity.class, dateIntent).setup().get();

		set.findViewById(R.id.prom_datebox).performClick(); // the picker starts at this time tomorrow
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_city_ok).performClick();
		String picked = text(set, R.id.prom_date);
		((TextView) set.findViewById(R.id.prom_date)).setText("2020-01-01 10:00:00"); // as the picker fills it
		set.findViewById(R.id.prom_save_btn).performClick();
		assertEquals("日期时间选择不能小于当前时间！请重新选择！", toast());

		((TextView) set.findViewById(R.id.prom_date)).setText(picked);
		((TextView) set.findViewById(R.id.prom_edit)).setText("下午上门");
		set.findViewById(R.id.prom_save_btn).performClick();
		waitForToast(set.getString(R.string.submit_success));
		assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
		assertEquals(picked, mine(id).getPromiseDate());
		assertEquals("下午上门", mine(id).getPromiseInfo());
		// the saved appointment comes back as it was saved
		SetDateActivity again = Robolectric.buildActivity(SetDateActivity.class, new Intent().putExtra("model", mine(id)))
				.setup().get();
		assertEquals(picked, text(again, R.id.prom_date));
		// the back key after an edit asks before leaving (pressed and released as the window dispatches it)
		((TextView) again.findViewById(R.id.prom_edit)).setText("晚上上门");
		// The shared DispatcherState tracks the down event, so the up event counts as a full back
		// press.
		KeyEvent.DispatcherState keys = new KeyEvent.DispatcherState();
		new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK).dispatch(again, keys, again);
		new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK).dispatch(again, keys, again);
		assertEquals(again.getString(R.string.issaved_info), dialogText());
		// The activity stays open while the unsaved-changes dialog waits for an answer.
		assertFalse(again.isFinishing());
	}
}
