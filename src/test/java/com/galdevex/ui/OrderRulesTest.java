package com.galdevex.ui;

import static com.galdevex.ui.OrderSteps.app;
import static com.galdevex.ui.OrderSteps.hubOrder;
import static com.galdevex.ui.OrderSteps.mine;
import static com.galdevex.ui.OrderSteps.newMaster;
import static com.galdevex.ui.OrderSteps.order;
import static com.galdevex.ui.OrderSteps.orderAction;
import static com.galdevex.ui.OrderSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevex.JobCase;
import com.galdevex.adapter.OrderAdapter;
import com.galdevex.adapter.TaskAdapter;
import com.galdevex.bean.OrderInfo;
import com.galdevex.stub.AppRunner;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.net.JsonData;
import com.galdevex.unit.net.RequestUrl;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the order jobs rest on: pages from the total count, an order's status to its row's buttons. */
public class OrderRulesTest extends JobCase {

	@After
	public void closeTheMainScreens() {
		OrderSteps.closeMains();
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list to its end as a finger flings it, which asks for the next page. */
	private static void scrollToEnd(ListView list) {
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theListAndTheDetailPageThroughAsManyPagesAsTheTotalCountNeeds() {
		String tel = newMaster("杨师傅");
		int oldest = order("第1单", 100, 4, tel);
		for (int i = 2; i <= 21; i++)
			order("第" + i + "单", 100, 4, tel);

		CUOrder orders = OrderJobsTest.orders();
		ListView mid = OrderJobsTest.list(orders, R.id.invite_mid_listview);
		waitFor(() -> rows(mid) == 10);
		// his password changed on another phone: the next page fails and the rows loaded stay
		RequestUrl.common(app(), "UpdatePassword", new String[] { "oldPassword", "123456", "newPassword", "654321", "rePassword", "654321" });
		AppRunner.server.endSessions(tel);
		scrollToEnd(mid);
		waitForToast("密码错误，请重新输入！");
		assertEquals(View.VISIBLE, mid.getVisibility());
		assertEquals(10, rows(mid));
		login(tel, "654321");
		mid.smoothScrollBy(-1, 0); // the end is shown: moving it a little asks for the page again
		waitFor(() -> rows(mid) == 20);
		scrollToEnd(mid);
		waitFor(() -> rows(mid) == 21); // 21 rows are three pages of ten
		assertEquals("第1单", text(row(mid, oldest), R.id.order_title));
		scrollToEnd(mid);
		TextView footer = (TextView) orders.getView().findViewById(R.id.listview_foot_more);
		waitFor(() -> orders.getString(R.string.load_over).equals(footer.getText().toString()));
		assertEquals(21, rows(mid));
		// a reload after paging shows page 1 again
		orders.getView().findViewById(R.id.title_three_right).performClick();
		ListView right = OrderJobsTest.list(orders, R.id.invite_right_listview);
		waitFor(() -> right.getVisibility() == View.GONE); // no finished orders: its answer is in before the next tab asks
		orders.getView().findViewById(R.id.title_three_mid).performClick();
		waitFor(() -> rows(mid) == 10);
		assertEquals(1, mid.getFooterViewsCount()); // one footer however often the tab is chosen

		// the detail finds an order by its id on the second page of twenty
		CUOrderDetailActivity detail = Robolectric.buildActivity(CUOrderDetailActivity.class,
				new Intent().putExtra("orderID", oldest)).setup().get();
		waitFor(() -> "第1单".equals(((TextView) detail.findViewById(R.id.detail_title)).getText().toString()));
	}

	@Test
	public void theOrderAmountsFlowPagesOnAndEachReplyGoesToItsOwnTab() {
		String tel = newMaster("何师傅");
		int id = order("多次改价", 150, 4, tel);
		for (int i = 1; i <= 16; i++)
			assertEquals("改价已提交！", orderAction(mine(id), "type", "updatePrice", "className", "材料费", "amount", "1",
					"data", "第" + i + "次"));
		CUOrderAmountLogList amounts = Robolectric.buildActivity(CUOrderAmountLogList.class,
				new Intent().putExtra("model", mine(id))).setup().get();
		// 流水 at once, before the breakdown (orderpricelist) has answered
		amounts.findViewById(R.id.title_two_right).performClick();
		waitFor(() -> amounts.findViewById(R.id.data_listview) != null); // the pages are in the pager
		ListView flow = (ListView) amounts.findViewById(R.id.data_listview);
		LinearLayout breakdown = (LinearLayout) amounts.findViewById(R.id.contentbox);
		waitFor(() -> rows(flow) == 15 && breakdown.getChildCount() == 18); // 服务费, 16 材料费, 费用合计

		// a next page that fails (the session ended, the password changed) keeps the rows and is asked again
		AppRunner.server.endSessions(tel);
		amounts.userInfo.setPassword("654321");
		scrollToEnd(flow);
		waitForToast("密码错误，请重新输入！");
		assertEquals(View.VISIBLE, flow.getVisibility());
		assertEquals(15, rows(flow));
		amounts.userInfo.setPassword("123456");
		scrollToEnd(flow);
		waitFor(() -> rows(flow) == 16);

		// 明细, then 流水 again: page 1 under the one footer
		amounts.findViewById(R.id.title_two_left).performClick();
		amounts.findViewById(R.id.title_two_right).performClick();
		waitFor(() -> rows(flow) == 15);
		assertEquals(1, flow.getFooterViewsCount());
		assertEquals(18, breakdown.getChildCount());
	}

	@Test
	public void eachStatusShowsItsOwnButtonsOnTheOrderRow() {
		String tel = newMaster("朱师傅");
		int won = order("待确认", 150, 1, tel); // the customer took his price: status 2
		int taken = order("已接单", 150, 4, tel);
		int booked = order("已预约", 150, 4, tel);
		orderAction(mine(booked), "type", "servicedate", "date", OrderJobsTest.tomorrow(), "data", "");
		int serving = order("服务中", 150, 5, tel);
		int atHub = hubOrder("已到货", 2, tel);
		int notShipped = hubOrder("未发货", 0, tel);
		int done = order("已完成", 150, 8, tel);

		CUOrder orders = OrderJobsTest.orders();
		ListView mid = OrderJobsTest.list(orders, R.id.invite_mid_listview);
		OrderJobsTest.rowOf(mid, won);
		assertButton(row(mid, won), "确认抢单", true);
		assertButton(row(mid, taken), "开始服务", false); // no appointment yet
		assertEquals("预约客户", text(row(mid, taken), R.id.order_btnC));
		assertButton(row(mid, booked), "开始服务", true);
		assertEquals(DateUnit.toString(mine(booked).getPromiseDate(), DateUnit.SmallForMat),
				text(row(mid, booked), R.id.order_btnC));
		assertButton(row(mid, serving), "服务验收", false); // in service without an appointment
		assertButton(row(mid, atHub), "确认收货", true);
		assertButton(row(mid, notShipped), "确认收货", false);
		assertEquals("未发货", text(row(mid, notShipped), R.id.order_btnA));
		assertEquals(orders.getString(R.string.status04), text(row(mid, taken), R.id.order_btnA));

		orders.getView().findViewById(R.id.title_three_right).performClick();
		ListView right = OrderJobsTest.list(orders, R.id.invite_right_listview);
		assertButton(OrderJobsTest.rowOf(right, done), "评价", false);
		assertEquals(View.VISIBLE, row(right, done).findViewById(R.id.order_btnC).getVisibility());
	}

	@Test
	public void aRecycledQuotableRowTakesTheTapOfItsOwnOrder() {
		newMaster("许师傅");
		int open = order("可报价单", 0, 1, "");
		int ended = order("已结束单", 0, 1, "");
		List<OrderInfo> infos = JsonData.getOrderTaskInfos(app(), RequestUrl.common(app(), RequestUrl.headServer, "orderToDolist",
				new String[] { "pageIndex", "1", "pageSize", "2", "cityID", "0", "address", "" }, 0).getData());
		assertEquals(Arrays.asList(ended, open), Arrays.asList(infos.get(0).getId(), infos.get(1).getId()));
		infos.get(0).setStatus(4); // taken by another master meanwhile
		List<Bundle> taps = new ArrayList<Bundle>();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		TaskAdapter adapter = new TaskAdapter(screen, 100, text -> false, (position, value) -> taps.add(value));
		adapter.addInfoList(infos, true);
		ListView list = new ListView(screen);
		View row = adapter.getView(1, null, list);
		row.findViewById(R.id.operation).performClick();
		assertEquals(1, taps.get(0).getInt("type"));
		View recycled = adapter.getView(0, row, list);
		assertEquals("报价已结束", text(recycled, R.id.operation));
		recycled.findViewById(R.id.operation).performClick();
		assertEquals(1, taps.size());
	}

	@Test
	public void aLongPressInMultiChoiceGoesToTheOrderList() {
		String tel = newMaster("吕师傅");
		int id = order("多选订单", 150, 4, tel);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		boolean[] pressed = { false };
		OrderAdapter adapter = new OrderAdapter(screen, 100, text -> false, (position, value) -> {
		}, 800, new TextView(screen), v -> pressed[0] = true, true);
		adapter.addInfoList(Arrays.asList(mine(id)), true);
		View row = adapter.getView(0, null, new ListView(screen));
		new LinearLayout(screen).addView(row);
		row.performLongClick();
		assertTrue(pressed[0]);
	}

	private static void assertButton(View row, String text, boolean active) {
		assertEquals(View.VISIBLE, row.findViewById(R.id.btnB_box).getVisibility());
		assertEquals(text, text(row, R.id.order_btnB));
		if (active)
			assertTrue(text, row.findViewById(R.id.btnB_box).hasOnClickListeners());
		else
			assertFalse(text, row.findViewById(R.id.btnB_box).hasOnClickListeners());
	}
}
