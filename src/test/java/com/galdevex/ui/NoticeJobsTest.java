/*
 * Robolectric tests of CUMain opened on its 信息 tab. Each test seeds notices for a new master
 * through the stub server, opens the screen with noticesTab, and then waits on the list's wrapped
 * adapter until pages have loaded. Paging is driven by scrolling to the last adapter position. The
 * unread count is read from the "handler_message" shared preferences under "all_message". The
 * ActivityController kept in the screen field lets closeMain take the activity down after each
 * test.
 */
package com.galdevex.ui;

import static com.galdevex.stub.AppRunner.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.galdevex.JobCase;
import com.galdevex.bean.MessageModel;
import com.galdevex.unit.SharedPreferUnit;
import com.galdevex.unit.net.RequestUrl;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** J37: the notices (CUMain's 信息 tab). */
@Config(shadows = { OrderSteps.RealTabHost.class, OrderSteps.RealTabSpec.class })
public class NoticeJobsTest extends JobCase {

	// Null until noticesTab runs; the check in closeMain keeps teardown from throwing when a test
	// fails before opening the screen.
	private ActivityController<CUMain> screen;

	@After
	public void closeMain() {
		if (screen != null)
			screen.pause().stop().destroy();// its red-dot timer stops
	}

	/** CUMain opened on 信息, once the notices tab has its view. */
	private CUMessage noticesTab() {
		// The "tabID" extra picks the tab CUMain shows first, and "信息" is also the fragment tag
		// looked up below.
		screen = Robolectric.buildActivity(CUMain.class, new Intent().putExtra("tabID", "信息"));
		CUMain main = screen.setup().get();
		// A one-slot array lets the lambda given to waitFor hand back the fragment it found, since
		// a lambda cannot assign a local variable.
		CUMessage[] notices = new CUMessage[1];
		// The fragment can be found before its view exists, so both conditions are polled;
		// returning earlier would leave getView() null for the callers.
		waitFor(() -> (notices[0] = (CUMessage) main.getSupportFragmentManager().findFragmentByTag("信息")) != null
				&& notices[0].getView() != null);
		return notices[0];
	}

	@Test
	public void laterPagesAddToTheListAndTheTabShownAgainStartsFromPageOne() {
		// With the welcome notice and the 24 seeded below there are 25 notices: 10 on the first
		// page, 10 after one scroll, and 5 still unloaded.
		String tel = OrderSteps.newMaster("钱师傅");// 欢迎注册 is his first notice
		for (int i = 1; i <= 24; i++)
			server.notice(tel, "系统通知" + i, 0);

		CUMessage notices = noticesTab();
		CUMain main = (CUMain) notices.getActivity();
		ListView list = notices.getView().findViewById(R.id.message_listview_layout);
		// The ListView wraps its adapter for its header and footer views; the wrapped adapter
		// counts only the notice rows.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		waitFor(() -> rows.getCount() == 10);
		// The last position includes the footer; scrolling to it is what asks for the next page.
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		waitFor(() -> rows.getCount() == 20);

		// another tab, once its loads have ended with the count stored, then 信息 again: page 1, newest first
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		// The stored count is removed first, so the wait below passes only once tab 3's loads have
		// written it again, and switching back does not race those loads.
		main.getSharedPreferences("handler_message", 0).edit().remove("all_message").commit();
		tabs.setCurrentTab(3);
		waitFor(() -> main.getSharedPreferences("handler_message", 0).contains("all_message"));
		tabs.setCurrentTab(2);
		// Back on tab 2 the list is reloaded rather than appended to: 10 rows, with 系统通知24, the
		// newest, on top.
		waitFor(() -> rows.getCount() == 10 && "系统通知24".equals(((MessageModel) rows.getItem(0)).getMessage()));
	}

	@Test
	public void noticesShowAPageCountTheRestIntoTheRedDotAndOpenTheirOrder() {
		String tel = OrderSteps.newMaster("孙师傅");// 欢迎注册 is his first notice
		int order = OrderSteps.order("空调清洗", 100, 2, tel);
		for (int i = 1; i <= 10; i++)
			server.notice(tel, "系统通知" + i, 0);
		// Only this last notice carries an order id; the others pass 0.
		server.notice(tel, "订单已指派给您，请确认接单", order);

		CUMessage notices = noticesTab();
		CUMain main = (CUMain) notices.getActivity();
		ListView list = notices.getView().findViewById(R.id.message_listview_layout);
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// There are 12 notices (welcome, ten plain, one assignment) against a page of 10.
		waitFor(() -> rows.getCount() == 10);// one page, newest first
		assertEquals("订单已指派给您，请确认接单", ((MessageModel) rows.getItem(0)).getMessage());
		// Row 0 is the assignment and rows 1 to 9 run from 系统通知10 down to 系统通知2, which leaves
		// 系统通知1 and the welcome notice for page 2.
		assertEquals("系统通知2", ((MessageModel) rows.getItem(9)).getMessage());

		// the two notices not shown yet stay unread: the red dot on 信息
		assertEquals(2, SharedPreferUnit.getPrefer(main, "handler_message", "all_message", 0));
		// Child 2 of the tab widget is the 信息 tab, the same index the other test passes to
		// setCurrentTab.
		View dot = ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(2).findViewById(R.id.view_msg);
		assertEquals(View.VISIBLE, dot.getVisibility());

		// A null convertView makes the adapter build a fresh row, so the button state comes from
		// the row's model alone.
		View first = rows.getView(0, null, list);
		assertEquals(View.VISIBLE, first.findViewById(R.id.msgbtn).getVisibility());
		assertEquals("订单", ((TextView) first.findViewById(R.id.msgbtn)).getText().toString());
		assertEquals(View.GONE, rows.getView(1, null, list).findViewById(R.id.msgbtn).getVisibility());

		// the next page fails (the password changed elsewhere, the session over): the rows stay
		assertEquals(1, RequestUrl.common(main, "UpdatePassword",
				new String[] { "oldPassword", "123456", "newPassword", "654321", "rePassword", "654321" }).getState());
		server.endSessions(tel);
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		TextView footer = notices.getView().findViewById(R.id.listview_foot_more);
		View loading = notices.getView().findViewById(R.id.listview_foot_progress);
		// Together these mean the failed request has finished: the footer shows its loading text
		// again with its spinner hidden.
		waitFor(() -> main.getString(R.string.progress_loading).equals(footer.getText().toString())
				&& loading.getVisibility() == View.GONE);
		assertEquals("密码错误，请重新输入！", toast());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(10, rows.getCount());
		// the password back: the lost page is asked again on the next scroll
		assertEquals(1, RequestUrl.login(main, tel, "654321", 1).getState());
		assertEquals(1, RequestUrl.common(main, "UpdatePassword",
				new String[] { "oldPassword", "654321", "newPassword", "123456", "rePassword", "123456" }).getState());
		server.endSessions(tel);
		// Jumping back to the top, with a frame to lay it out, makes the next scroll a real move
		// to the end, which asks for the lost page again.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));// a frame lays it out
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		// 12 rows: the two notices left over are appended to the ten already shown.
		waitFor(() -> rows.getCount() == 12);
		first.findViewById(R.id.msgbox).performClick();
		Intent detail = nextStarted(main);
		assertEquals(CUOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(order, detail.getIntExtra("orderID", 0));
	}
}
