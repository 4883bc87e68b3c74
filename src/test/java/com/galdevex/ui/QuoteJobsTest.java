/*
 * Drives the master-side screens under Robolectric against the stub server. Each test registers a
 * master, posts orders through OrderSteps, builds the quotable-orders, quote or search activity
 * and clicks its views. It then follows each started intent by building the next screen from it.
 * Quoting is gated on the master's verification status, which the server's review call sets and a
 * later login picks up. The paging tests end the session between pages so the next page fails,
 * then log in again and scroll once more, checking that rows already loaded stay.
 */
package com.galdevex.ui;

import static com.galdevex.ui.OrderSteps.app;
import static com.galdevex.ui.OrderSteps.confirm;
import static com.galdevex.ui.OrderSteps.dialogText;
import static com.galdevex.ui.OrderSteps.newMaster;
import static com.galdevex.ui.OrderSteps.order;
import static com.galdevex.ui.OrderSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevex.JobCase;
import com.galdevex.bean.CUQuoteInfo;
import com.galdevex.bean.NeedsInfo;
import com.galdevex.bean.OrderInfo;
import com.galdevex.db.DBOperation;
import com.galdevex.stub.AppRunner;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.net.RequestUrl;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** J12, J13 and J21: the quotable orders with the verification gate, quoting, and the search. */
public class QuoteJobsTest extends JobCase {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Row-view overload of the Activity version above; the id must name a TextView or subclass,
	 * otherwise the cast throws ClassCastException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The quotable-orders screen once its list holds the order. */
	private static CUIndex quotable(int orderId) {
		// setup() runs create, start and resume, which starts the list's first load; the load
		// finishes asynchronously, hence the polling below.
		CUIndex index = Robolectric.buildActivity(CUIndex.class).setup().get();
		ListView list = (ListView) index.findViewById(R.id.order_layout_listview);
		waitFor(() -> row(list, orderId) != null);
		return index;
	}

	@Test
	public void quotableOrdersShowTheNoticeTheGateAndTheTaskDetailWithItsQuotes() {
		String tel = newMaster("周师傅");
		int id = order("热水器安装", 0, 1, "");
		CUIndex index = quotable(id);
		// The gate shows its dialog on opening the screen, before any row is clicked, because the
		// new master has not been verified.
		assertEquals("您的身份尚未认证，请先认证！", dialogText()); // status 1: not verified
		confirm();
		// Confirming the dialog must start the authentication screen; nextStarted reads the next
		// intent the activity started.
		assertEquals(CUAuthenticationActivity.class.getName(), nextStarted(index).getComponent().getClassName());
		// The notice text is filled in after a server reply, so it is polled rather than read
		// once.
		waitFor(() -> "欢迎使用师傅端，接单前请先完成实名认证。".equals(text(index, R.id.notice)));
		ListView list = (ListView) index.findViewById(R.id.order_layout_listview);
		// An unverified master still sees the row as quotable with the quote action; the gate acts
		// when the action is tapped.
		assertEquals("我要报价", text(row(list, id), R.id.operation));
		assertEquals("可报价", text(row(list, id), R.id.status));

		// another master's quote on the same order
		String other = newMaster("郑师傅");
		// Posts a second master's quote straight through RequestUrl.common, so the task detail
		// later holds two quotes; a state of 1 is what a successful add answers here.
		assertEquals(1, RequestUrl.common(app(), RequestUrl.headServer, "addQuote", new String[] { "orderid", "" + id,
				"userTel", other, "userName", "郑师傅", "price", "300", "userAddress", "", "text", "" }, 0).getState());

		// under review (status 2): the list opens, quoting waits for the review
		AppRunner.server.review(tel, 2);
		login(tel, "123456");
		// A fresh CUIndex reloads the list under the new login, so its gate sees review status 2
		// instead of 1.
		CUIndex reviewing = quotable(id);
		row((ListView) reviewing.findViewById(R.id.order_layout_listview), id).findViewById(R.id.operation).performClick();
		assertEquals("您提交的身份认证，管理员正在审核，请耐心等待！", dialogText());
		// No activity is started, so the under-review dialog replaces the quote screen.
		assertNull(shadowOf(reviewing).getNextStartedActivity());

		// his quote (as the quote screen sends it), then the row opens the task detail with it
		assertEquals(1, RequestUrl.common(app(), RequestUrl.headServer, "addQuote", new String[] { "orderid", "" + id,
				"userTel", tel, "userName", "周师傅", "price", "260", "userAddress", "", "text", "含材料" }, 0).getState());
		CUIndex quoted = quotable(id);
		ListView rows = (ListView) quoted.findViewById(R.id.order_layout_listview);
		// The operation label turns to the quoted text only once the reloaded list reflects his
		// quote.
		waitFor(() -> "我已报价".equals(text(row(rows, id), R.id.operation)));
		row(rows, id).findViewById(R.id.order_box).performClick();
		Intent taskIntent = nextStarted(quoted);
		assertEquals(CUTaskDetailActivity.class.getName(), taskIntent.getComponent().getClassName());
		// Builds the detail screen from the started intent, so it reads the order the row put into
		// that intent.
		CUTaskDetailActivity task = Robolectric.buildActivity(CUTaskDetailActivity.class, taskIntent).setup().get();
		assertEquals("热水器安装", text(task, R.id.task_title));
		assertEquals("我已报价", text(task, R.id.task_quote));
		assertFalse(task.findViewById(R.id.task_quote).isEnabled());
		ListView quotes = (ListView) task.findViewById(R.id.task_quote_list);
		waitFor(() -> quotes.getAdapter().getCount() == 2);
		// The test does not fix the order of the two quotes, so it finds his by matching the user
		// id to MyApplication.uid; if item 0 belongs to the other master, his is 1 and others is
		// view 0.
		int his = ((CUQuoteInfo) quotes.getAdapter().getItem(0)).getUserID() == MyApplication.uid ? 0 : 1;
		View others = quotes.getAdapter().getView(1 - his, null, quotes);
		assertEquals(View.GONE, others.findViewById(R.id.quote_quoteprice).getVisibility()); // not his price
		// Passing the other master's view as convertView checks that rebinding a recycled row
		// makes the price visible again instead of leaving it GONE.
		View quote = quotes.getAdapter().getView(his, others, quotes); // the same row, recycled for his quote
		assertEquals("周师傅", text(quote, R.id.quote_name));
		// A quote of 260 is shown with the currency sign and two decimals.
		assertEquals("￥260.00", text(quote, R.id.quote_quoteprice));
		assertEquals(View.VISIBLE, quote.findViewById(R.id.quote_quoteprice).getVisibility());
		// Opening the task detail stores the order id in the local waitlist table that DBOperation
		// reads.
		assertTrue(Arrays.asList(DBOperation.SelectMsg(task, "waitlist")).contains("" + id)); // marked read
	}

	@Test
	public void quotableOrdersStayShownWhenTheNextPageFails() {
		String tel = newMaster("孔师傅");
		// Eleven orders with a first page of ten leave at least one order for the next page.
		for (int i = 1; i <= 11; i++)
			order("分页订单" + i, 0, 1, "");
		CUIndex index = Robolectric.buildActivity(CUIndex.class).setup().get();
		ListView list = (ListView) index.findViewById(R.id.order_layout_listview);
		waitFor(() -> count(list) == 10);

		// his password changed on another phone: the session ends and the stored one no longer logs in
		RequestUrl.common(app(), "UpdatePassword", new String[] { "oldPassword", "123456", "newPassword", "654321", "rePassword", "654321" });
		// After the password change and the ended session, the app's automatic re-login with the
		// stored password fails, which produces the wrong-password toast.
		AppRunner.server.endSessions(tel);
		scrollToEnd(list);
		waitForToast("密码错误，请重新输入！");
		// A failed next page must neither hide the list nor drop the ten rows already shown.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(10, count(list));
		login(tel, "654321");
		scrollToEnd(list);
		// After logging in with the new password, the same scroll loads the next page.
		waitFor(() -> count(list) > 10);
	}

	@Test
	public void aQuoteNeedsAPriceThenOpensTheSuccessScreen() {
		String tel = newMaster("吴师傅");
		// Review status 3 lets the quote action open the quote screen instead of showing a gate
		// dialog.
		AppRunner.server.review(tel, 3);
		login(tel, "123456");
		int id = order("橱柜维修", 0, 1, "");
		CUIndex index = quotable(id);
		row((ListView) index.findViewById(R.id.order_layout_listview), id).findViewById(R.id.operation).performClick();
		Intent quoteIntent = nextStarted(index);
		assertEquals(CUQuoteActivity.class.getName(), quoteIntent.getComponent().getClassName());

		CUQuoteActivity quote = Robolectric.buildActivity(CUQuoteActivity.class, quoteIntent).setup().get();
		assertEquals("吴师傅", text(quote, R.id.quote_name));
		assertEquals(tel, text(quote, R.id.quote_tel));
		// Submitting with the price empty is refused with a toast and starts nothing.
		quote.findViewById(R.id.quote_submit).performClick();
		assertEquals("请填写正确的报价！", toast());
		((EditText) quote.findViewById(R.id.quote_price)).setText("180");
		((EditText) quote.findViewById(R.id.quote_memo)).setText("明天上门");
		quote.findViewById(R.id.quote_submit).performClick();
		// The success screen is started with the success title in the "title" extra.
		Intent done = nextStarted(quote);
		assertEquals(CUSucessActivity.class.getName(), done.getComponent().getClassName());
		assertEquals("报价成功！", done.getStringExtra("title"));
		// opened without a type, its button just closes it
		CUSucessActivity plain = Robolectric.buildActivity(CUSucessActivity.class, new Intent()).setup().get();
		plain.findViewById(R.id.btn_submit).performClick();
		assertTrue(plain.isFinishing());
	}

	@Test
	public void thePriceChangeModeEndsItsProgressWhenSubmitted() {
		newMaster("何师傅");
		OrderInfo info = new OrderInfo();
		info.setId(order("改价报价", 0, 1, ""));
		info.setStatus(1);
		CUQuoteActivity quote = Robolectric.buildActivity(CUQuoteActivity.class,
				new Intent().putExtra("vt", 1).putExtra("OrderInfo", info)).setup().get();
		assertEquals("修改价格", text(quote, R.id.top_layout_title));
		((EditText) quote.findViewById(R.id.quote_price)).setText("200");
		quote.findViewById(R.id.quote_submit).performClick();
		// Submitting shows the loading dialog, which must be dismissed when the request ends; this
		// mode then starts no further screen.
		waitFor(() -> !quote.loading.isShowing());
		assertNull(shadowOf(quote).getNextStartedActivity());
	}

	@Test
	public void searchShowsTheMatchingOrdersAsRows() {
		newMaster("郑师傅");
		// The nanoTime suffix makes the keyword unlikely to match orders left over from earlier
		// runs, so only the two below should match.
		String word = "蒸箱" + System.nanoTime() % 100000;
		order(word + "安装", 300, 1, "");
		order(word + "清洗", 0, 1, "");
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// Searching with an empty key is refused with the key_null toast.
		search.findViewById(R.id.search_title_sure).performClick();
		assertEquals(search.getString(R.string.key_null), toast());

		((EditText) search.findViewById(R.id.search_title_key)).setText(word);
		search.findViewById(R.id.search_title_sure).performClick();
		ListView list = (ListView) search.findViewById(R.id.search_layout_listview);
		// Results arrive asynchronously; this polls until the list shows a row.
		waitFor(() -> row(list, null) != null);
		assertEquals(2, count(list));
		// Position getHeaderViewsCount() is the first result row; the test expects the
		// second-posted order there.
		assertEquals(word + "清洗", text(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), R.id.needs_item_title));
		assertTrue(((NeedsInfo) list.getAdapter().getItem(list.getHeaderViewsCount() + 1)).getTitle().startsWith(word));
	}

	@Test
	public void searchPagesOnAfterAFailedPageAndANewSearchStartsAtPageOne() {
		String tel = newMaster("秦师傅");
		String word = "烤箱" + System.nanoTime() % 100000;
		// Sixteen orders make one full page of fifteen plus one row for a second page.
		for (int i = 1; i <= 16; i++)
			order(word + "-" + i + "号", 0, 1, ""); // two pages of 15
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.search_title_key)).setText(word);
		search.findViewById(R.id.search_title_sure).performClick();
		ListView list = (ListView) search.findViewById(R.id.search_layout_listview);
		waitFor(() -> count(list) == 15);

		// his password changed on another phone: the session ends and the stored one no longer logs in
		RequestUrl.common(app(), "UpdatePassword", new String[] { "oldPassword", "123456", "newPassword", "654321", "rePassword", "654321" });
		AppRunner.server.endSessions(tel);
		scrollToEnd(list);
		waitForToast("密码错误，请重新输入！");
		assertEquals(15, count(list));
		login(tel, "654321");
		scrollToEnd(list);
		// Exactly sixteen, because the unique keyword leaves only this test's orders in the
		// results.
		waitFor(() -> count(list) == 16);

		((EditText) search.findViewById(R.id.search_title_key)).setText(word + "-1");
		search.findViewById(R.id.search_title_sure).performClick();
		// The keyword ending in -1 matches -1号 and -10号 to -16号, eight rows; seeing exactly eight
		// shows the new search started from page one instead of continuing from page two.
		waitFor(() -> count(list) == 8); // -1号 and -10号 to -16号
	}

	/** Shows the end of the list and moves it a little, as a finger does, which asks for the next page. */
	private static void scrollToEnd(ListView list) {
		// The last adapter position includes any footer, so this shows the very end of the list;
		// layout is awaited before the small scroll so that scroll happens at the end.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		list.smoothScrollBy(-1, 0);
	}

	private static int count(ListView list) {
		// Leaves only data rows; e.g. ten orders plus one footer give an adapter count of 11 and a
		// result of 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
