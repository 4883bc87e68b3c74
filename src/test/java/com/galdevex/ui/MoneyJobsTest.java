/*
 * Drives the money screens against the server held by AppRunner: registering, pay accounts,
 * withdrawing, recharging, the earnest deposit and the money records. newUser registers a random
 * phone number and books a paid recharge on the server. Tests then log in again or build a new
 * screen, so the balance is read fresh. When one screen opens another, the test takes the started
 * intent and builds the target from it, and hands the result back with receiveResult where the
 * caller reacts to it. rows reads a list's beans from its adapter. failNextPageThenRetry checks
 * that a failed next page keeps the rows already shown and loads them once the login works again.
 */
package com.galdevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdevex.JobCase;
import com.galdevex.bean.CUAmountGetInfo;
import com.galdevex.bean.CUAmountLogInfo;
import com.galdevex.bean.PayAccountInfo;
import com.galdevex.stub.AppRunner;
import com.galdevex.unit.net.RequestUrl;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** J29-J33: account, pay accounts, withdraw, recharge, earnest deposit, money records. */
public class MoneyJobsTest extends JobCase {

	/**
	 * The password every registered user gets. failNextPageThenRetry puts it back after using a
	 * wrong one.
	 */
	private static final String PWD = "123456";

	@Test
	public void addingAPayAccountShowsOnTheAccountScreen() {
		// A user with no recharge, so the balance is 0.00 and there is no pay account.
		newUser(0);
		Fragment centre = userCentre();
		CUAmountActivity account = openAccount(centre);
		assertEquals("0.00", text(account, R.id.order_price));
		assertEquals("", text(account, R.id.bank_count));

		account.findViewById(R.id.price_addcard_layout).performClick();
		// The add screen is built from the intent that the add-card row started.
		PayAccountView add = Robolectric.buildActivity(PayAccountView.class, nextStarted(account)).setup().get();
		fillPayAccount(add, "招商银行", "6225880012345678");
		waitForToast("支付账户已添加");
		assertTrue(add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// Opened again through the user centre, so the account screen gets the new payaccount
		// answer.
		account = openAccount(centre);
		// Shows one card together with its bank name.
		assertEquals("1张  招商银行", text(account, R.id.bank_count));
		account.findViewById(R.id.price_card_layout).performClick();
		CUAmountBankList list = Robolectric.buildActivity(CUAmountBankList.class, nextStarted(account)).setup().get();
		waitFor(() -> rows(list, R.id.data_listview, PayAccountInfo.class).size() == 1);
		assertEquals("6225880012345678", rows(list, R.id.data_listview, PayAccountInfo.class).get(0).getAccountID());
	}

	@Test
	public void withdrawGoesToTheChosenAccountAndBadAmountsAreRefused() {
		// 300 is recharged for the user.
		String tel = newUser(300);
		addPayAccount("中国银行", "6216000011112222");
		addPayAccount("建设银行", "6227000000005555");
		CUMessageInteractive withdraw = openWithdraw();
		// The first account added is the one preselected.
		assertEquals("中国银行", text(withdraw, R.id.bank_name));

		// pick the other account in the pay account list
		withdraw.findViewById(R.id.bank_select).performClick();
		Intent pickIntent = nextStarted(withdraw);
		CUAmountBankList pick = Robolectric.buildActivity(CUAmountBankList.class, pickIntent).setup().get();
		ListView accounts = (ListView) pick.findViewById(R.id.data_listview);
		waitFor(() -> rows(pick, R.id.data_listview, PayAccountInfo.class).size() == 2);
		// The instanceof check skips the header and footer rows. Clicking the matching row's own
		// view picks that account and finishes the list.
		for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
			Object row = accounts.getAdapter().getItem(i);
			if (row instanceof PayAccountInfo && ((PayAccountInfo) row).getBankName().equals("建设银行"))
				accounts.getAdapter().getView(i, null, accounts).performClick();
		}
		assertTrue(pick.isFinishing());
		// The result is handed back explicitly because the two activities were built separately.
		shadowOf(withdraw).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		// 提现 tapped before the account's reply: refused, and the reply is not taken for a withdrawal
		withdraw.findViewById(R.id.btn_add).performClick();
		assertEquals("请输入提现金额", toast());
		// The account reply then updates the bank shown.
		waitFor(() -> "建设银行".equals(text(withdraw, R.id.bank_name)));
		assertFalse(withdraw.isFinishing());
		assertEquals("尾号 5555", text(withdraw, R.id.bank_number));

		// Each bad amount gives its own toast: 50 is under the 100 minimum, 150.5 counts as
		// wrongly entered, and empty asks for an amount.
		for (String[] bad : new String[][] { { "50", "提现金额不能少于100元" }, { "150.5", "提现金额输入错误" },
				{ "", "请输入提现金额" } }) {
			((EditText) withdraw.findViewById(R.id.bank_price)).setText(bad[0]);
			withdraw.findViewById(R.id.btn_add).performClick();
			assertEquals(bad[1], toast());
		}
		((EditText) withdraw.findViewById(R.id.bank_price)).setText("250");
		withdraw.findViewById(R.id.btn_add).performClick();
		waitForToast("您的提现请求已申请成功！请于三个工作日后查看您的银行卡，如未到账请及时联系我们！");
		assertTrue(withdraw.isFinishing());

		login(tel, PWD);
		assertEquals("50.00", text(openAccount(), R.id.order_price));
	}

	@Test
	public void rechargeIsAnsweredUnpaidByBothPaymentStandIns() {
		// nothing is paid, so a demo account serves
		login("13800000001", PWD);
		CUAmountActivity account = openAccount();
		// The balance before is kept, to check it is unchanged after both payment attempts.
		String balance = text(account, R.id.order_price);
		account.findViewById(R.id.price_add_layout).performClick();
		CUAmountBankAddPrice addPrice = Robolectric.buildActivity(CUAmountBankAddPrice.class, nextStarted(account))
				.setup().get();
		assertEquals("当前余额：￥ " + balance, text(addPrice, R.id.input_amount));
		((EditText) addPrice.findViewById(R.id.input_price)).setText("50");
		addPrice.findViewById(R.id.btn_submit).performClick();
		Intent payIntent = nextStarted(addPrice);
		// The recharge goes on to the pay select screen in addprice mode, with the amount as a
		// float.
		assertEquals("addprice", payIntent.getStringExtra("mode"));
		assertEquals(50f, payIntent.getFloatExtra("price", 0), 0);

		CUPaySelectActivity pay = Robolectric.buildActivity(CUPaySelectActivity.class, payIntent).setup().get();
		// Neither payment choice pays: one is cancelled, the other is refused for its client
		// version. The screen stays open.
		pay.findViewById(R.id.pay_alipay).performClick();
		waitForToast("支付已取消");
		pay.findViewById(R.id.pay_wxpay).performClick();
		waitForToast("失败！您的微信版本太低，请升级！");
		assertFalse(pay.isFinishing());

		login("13800000001", PWD);
		assertEquals(balance, text(openAccount(), R.id.order_price));
	}

	@Test
	public void depositIsTakenFromTheBalanceAndUnder100IsRefused() {
		String tel = newUser(300);
		login(tel, PWD);
		// Built without an intent after the login, so it reads the stored account.
		CUAmountEnsureActivity ensure = Robolectric.buildActivity(CUAmountEnsureActivity.class).setup().get();
		((EditText) ensure.findViewById(R.id.input_price)).setText("99");
		ensure.findViewById(R.id.btn_submit).performClick();
		// Under the 100 minimum the deposit is refused with a toast.
		assertEquals("缴纳金额不能少于100元人民币", toast());

		((EditText) ensure.findViewById(R.id.input_price)).setText("100");
		ensure.findViewById(R.id.btn_submit).performClick();
		waitForToast("诚信保障金缴纳成功！");
		assertEquals(Activity.RESULT_OK, shadowOf(ensure).getResultCode());

		// the balance shown is the balance less the earnest: 300 - 100
		login(tel, PWD);
		assertEquals("200.00", text(openAccount(), R.id.order_price));
		CUAmountEnsureActivity again = Robolectric.buildActivity(CUAmountEnsureActivity.class).setup().get();
		// The earnest paid so far and the 200 still available.
		assertEquals("￥100.00", text(again, R.id.input_old_ensure));
		assertEquals("￥ 200.00", text(again, R.id.input_amount));
		// The recharge screen shows the same 200.00.
		CUAmountBankAddPrice recharge = Robolectric.buildActivity(CUAmountBankAddPrice.class).setup().get();
		assertEquals("当前余额：￥ 200.00", text(recharge, R.id.input_amount));
		// the funds log too, once the balance asked of the server (getuseramount) is in
		CUAmountLogList funds = Robolectric.buildActivity(CUAmountLogList.class).setup().get();
		waitFor(() -> !rows(funds, R.id.data_listview, CUAmountLogInfo.class).isEmpty());
		assertEquals("￥200.00", text(funds, R.id.order_price));
	}

	@Test
	public void recordsListTheWithdrawalAndTheFundsAndPoints() {
		newUser(300);
		addPayAccount("中国银行", "6216000011113333");
		CUMessageInteractive withdraw = openWithdraw();
		((EditText) withdraw.findViewById(R.id.bank_price)).setText("100");
		withdraw.findViewById(R.id.btn_add).performClick();
		waitFor(withdraw::isFinishing);

		CUAmountActivity account = openAccount();
		account.findViewById(R.id.price_getlog_layout).performClick();
		CUAmountGetList got = Robolectric.buildActivity(CUAmountGetList.class, nextStarted(account)).setup().get();
		// One withdrawal, still being processed.
		waitFor(() -> rows(got, R.id.data_listview, CUAmountGetInfo.class).size() == 1);
		CUAmountGetInfo withdrawal = rows(got, R.id.data_listview, CUAmountGetInfo.class).get(0);
		assertEquals("提现到中国银行（处理中）", withdrawal.getText());
		assertEquals(100f, withdrawal.getAmount(), 0);

		account.findViewById(R.id.price_record_layout).performClick();
		CUAmountLogList funds = Robolectric.buildActivity(CUAmountLogList.class, nextStarted(account)).setup().get();
		// Two funds rows, the later one first: the withdrawal at -100, then the recharge.
		waitFor(() -> rows(funds, R.id.data_listview, CUAmountLogInfo.class).size() == 2);
		List<CUAmountLogInfo> logs = rows(funds, R.id.data_listview, CUAmountLogInfo.class);
		assertEquals("申请提现到中国银行", logs.get(0).getText());
		assertEquals(-100f, logs.get(0).getAmount(), 0);
		assertEquals("账户充值", logs.get(1).getText());
		// the balance asked of the server (getuseramount) replaces the stored one
		waitFor(() -> "￥200.00".equals(text(funds, R.id.order_price)));

		// typeID 1 turns the same list into the points record. A new user has none, so the empty
		// text shows.
		Intent pointsIntent = new Intent().putExtra("typeID", 1);
		CUAmountLogList points = Robolectric.buildActivity(CUAmountLogList.class, pointsIntent).setup().get();
		assertEquals("积分记录", text(points, R.id.top_layout_title));
		waitFor(() -> "暂无数据！".equals(text(points, R.id.listnotdatatext)));
	}

	@Test
	public void aFailedNextPageOfRecordsKeepsTheRowsShownAndIsAskedAgain() throws Exception {
		// 1600 covers the 16 withdrawals of 100.
		String tel = newUser(1600);
		addPayAccount("中国银行", "6216000011116666");
		// Reads the id of the account just added from the payaccount answer, to send as bankid.
		String bank = new JSONObject(RequestUrl.common(OrderSteps.app(), "payaccount", new String[] { "bankID", "0" })
				.getData()).getString("id");
		for (int i = 0; i < 16; i++) // what the withdraw screen sends
			assertEquals(1, RequestUrl.common(OrderSteps.app(), "payaccountgetprice",
					new String[] { "bankid", bank, "money", "100" }).getState());
		CUAmountGetList got = Robolectric.buildActivity(CUAmountGetList.class).setup().get();
		// The first page holds 15 rows, so the 16th needs the next page.
		waitFor(() -> rows(got, R.id.data_listview, CUAmountGetInfo.class).size() == 15);
		failNextPageThenRetry(tel, got, CUAmountGetInfo.class, 16);
		// the funds log: the recharge and the 16 withdrawals
		CUAmountLogList funds = Robolectric.buildActivity(CUAmountLogList.class).setup().get();
		// The funds log has 17 rows, the recharge plus the 16 withdrawals, again with 15 on the
		// first page.
		waitFor(() -> rows(funds, R.id.data_listview, CUAmountLogInfo.class).size() == 15);
		failNextPageThenRetry(tel, funds, CUAmountLogInfo.class, 17);
	}

	@Test
	public void payAccountsPageOnAndASavedAccountShowsPageOneAgain() {
		String tel = newUser(0);
		// Eleven accounts, one more than the first page of 10.
		for (int i = 1; i <= 11; i++) // what PayAccountView sends
			assertEquals(1, RequestUrl.common(OrderSteps.app(), "addpayaccount", new String[] { "bankName", "银行" + i,
					"accountID", "62220000" + (1000 + i), "accountType", "2" }).getState());
		CUAmountBankList list = Robolectric.buildActivity(CUAmountBankList.class).setup().get();
		waitFor(() -> rows(list, R.id.data_listview, PayAccountInfo.class).size() == 10);
		failNextPageThenRetry(tel, list, PayAccountInfo.class, 11);

		list.findViewById(R.id.btn_add).performClick();
		Intent addIntent = nextStarted(list);
		PayAccountView add = Robolectric.buildActivity(PayAccountView.class, addIntent).setup().get();
		fillPayAccount(add, "工商银行", "6222000000001012");
		waitFor(add::isFinishing);
		// Saving another account and handing the result back reloads the list from page one: 10
		// rows again, starting with 银行1.
		shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		waitFor(() -> rows(list, R.id.data_listview, PayAccountInfo.class).size() == 10);
		assertEquals("银行1", rows(list, R.id.data_listview, PayAccountInfo.class).get(0).getBankName());
	}

	// ---------- the rules the jobs rest on ----------

	@Test
	public void depositChecksEmptyNotANumberAndOverTheBalanceLessEarnest() {
		// 250 is recharged for the user.
		String tel = newUser(250);
		login(tel, PWD);
		CUAmountEnsureActivity ensure = Robolectric.buildActivity(CUAmountEnsureActivity.class).setup().get();
		// Empty, not a number, and 251, one more than the balance.
		for (String[] bad : new String[][] { { "", "缴纳金额没有填写" }, { "1百", "缴纳金额填写不正确" },
				{ "251", "余额不足！请先充值" } }) {
			((EditText) ensure.findViewById(R.id.input_price)).setText(bad[0]);
			ensure.findViewById(R.id.btn_submit).performClick();
			assertEquals(bad[1], toast());
		}
		((EditText) ensure.findViewById(R.id.input_price)).setText("200");
		ensure.findViewById(R.id.btn_submit).performClick();
		waitForToast("诚信保障金缴纳成功！");

		// 50 left besides the earnest: a second deposit of 100 is refused on the screen
		login(tel, PWD);
		CUAmountEnsureActivity again = Robolectric.buildActivity(CUAmountEnsureActivity.class).setup().get();
		((EditText) again.findViewById(R.id.input_price)).setText("100");
		// 100 is more than the 50 left, so the screen refuses it.
		again.findViewById(R.id.btn_submit).performClick();
		assertEquals("余额不足！请先充值", toast());
	}

	@Test
	public void withdrawingTheEarnestIsRefusedByTheServer() {
		String tel = newUser(300);
		addPayAccount("中国银行", "6216000011114444");
		login(tel, PWD);
		// 200 of the 300 is paid as earnest, which leaves 100 that can be withdrawn.
		CUAmountEnsureActivity ensure = Robolectric.buildActivity(CUAmountEnsureActivity.class).setup().get();
		((EditText) ensure.findViewById(R.id.input_price)).setText("200");
		ensure.findViewById(R.id.btn_submit).performClick();
		waitForToast("诚信保障金缴纳成功！");

		CUMessageInteractive withdraw = openWithdraw();
		((EditText) withdraw.findViewById(R.id.bank_price)).setText("150");
		withdraw.findViewById(R.id.btn_add).performClick();
		// 150 passes the screen's checks (not empty, at least 100), but the server refuses it and
		// the screen stays open.
		waitForToast("可提现余额不足！");
		assertFalse(withdraw.isFinishing());
	}

	@Test
	public void rechargeChecksTheAmount() {
		// Built with no user; each bad amount is answered by its toast.
		CUAmountBankAddPrice addPrice = Robolectric.buildActivity(CUAmountBankAddPrice.class).setup().get();
		for (String[] bad : new String[][] { { "", "充值金额没有填写" }, { "5元", "充值金额填写不正确" },
				{ "0", "充值金额必须大于0" } }) {
			((EditText) addPrice.findViewById(R.id.input_price)).setText(bad[0]);
			addPrice.findViewById(R.id.btn_submit).performClick();
			assertEquals(bad[1], toast());
		}
		// None of the bad amounts started the payment screen.
		assertEquals(null, shadowOf(addPrice).getNextStartedActivity());
	}

	// ---------- helpers ----------

	/**
	 * Registers a new phone on the register screen, which logs it in, then books a paid recharge
	 * of money (the payment stand-ins never pay); log in again to see it.
	 */
	private static String newUser(double money) {
		// 139 followed by a random number padded to 8 digits gives 11 digits. For example, nextInt
		// returning 42 gives 13900000042.
		String tel = "139" + String.format("%08d", new Random().nextInt(100000000));
		CURegistActivity regist = Robolectric.buildActivity(CURegistActivity.class).setup().get();
		((EditText) regist.findViewById(R.id.regist_layout_username)).setText(tel);
		// Asks for the SMS code, which AppRunner.server.smsCode then supplies for the form.
		regist.findViewById(R.id.regist_layout_btnsms).performClick();
		waitForToast("验证码已发送，请注意查收短信！");
		((EditText) regist.findViewById(R.id.regist_layout_password)).setText(PWD);
		((EditText) regist.findViewById(R.id.regist_layout_code)).setText(AppRunner.server.smsCode(tel));
		((EditText) regist.findViewById(R.id.regist_layout_usertname)).setText("测试师傅");
		regist.findViewById(R.id.login_layout_login_btn).performClick();
		assertEquals(CUMain.class.getName(), nextStarted(regist).getComponent().getClassName());
		// A zero or negative amount books no recharge.
		if (money > 0)
			assertTrue(AppRunner.server.paidRecharge(tel, money));
		return tel;
	}

	/** CUMain's 我的 tab, once its first loads (login, message count) have ended with the count stored. */
	private static Fragment userCentre() {
		CUMain main = Robolectric.buildActivity(CUMain.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("我的");
		Fragment[] centre = new Fragment[1];
		// Finishes only when the fragment exists and all_message has been stored, so later clicks
		// come after those first loads.
		waitFor(() -> (centre[0] = main.getSupportFragmentManager().findFragmentByTag("我的")) != null
				&& main.getSharedPreferences("handler_message", 0).contains("all_message"));
		return centre[0];
	}

	/** 我的 -> 支付账户: the user centre asks payaccount and opens the account screen with the answer. */
	private static CUAmountActivity openAccount(Fragment centre) {
		centre.getView().findViewById(R.id.input_payaccount_layout).performClick();
		// The started intent carries the payaccount answer to the account screen.
		Intent intent = nextStarted(centre.getActivity());
		assertEquals(CUAmountActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CUAmountActivity.class, intent).setup().get();
	}

	/** The account screen as it shows the stored account (balance) after a login. */
	private static CUAmountActivity openAccount() {
		// Takes its data from the stored account, so the balance it shows is the one from the last
		// login.
		return Robolectric.buildActivity(CUAmountActivity.class).setup().get();
	}

	/** The account screen's 提现, once its account and minimum have loaded. */
	private static CUMessageInteractive openWithdraw() {
		CUAmountActivity account = Robolectric.buildActivity(CUAmountActivity.class).setup().get();
		// A new account screen each time. The withdraw screen is built from the intent that its 提现
		// row starts.
		account.findViewById(R.id.price_get_layout).performClick();
		CUMessageInteractive withdraw = Robolectric.buildActivity(CUMessageInteractive.class, nextStarted(account))
				.setup().get();
		// The minimum text appearing shows that the account and minimum have loaded.
		waitFor(() -> text(withdraw, R.id.bank_lostprice).equals("提现金额最低为100元人民币"));
		return withdraw;
	}

	private static void addPayAccount(String bank, String number) {
		// Adds the account directly on the add screen, without the account screen, and waits until
		// the screen closes after saving.
		PayAccountView add = Robolectric.buildActivity(PayAccountView.class).setup().get();
		fillPayAccount(add, bank, number);
		waitFor(add::isFinishing);
	}

	/** Picks 银行卡 in the type dialog, fills bank and number, submits. */
	private static void fillPayAccount(PayAccountView add, String bank, String number) {
		add.findViewById(R.id.input_type_layout).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.activity_dialog_single_listview);
		// Position 1 in the type dialog is 银行卡, which the assertion checks before filling in the
		// form.
		types.performItemClick(null, 1, 1);
		assertEquals("银行卡", text(add, R.id.input_type));
		((EditText) add.findViewById(R.id.input_bankname)).setText(bank);
		((EditText) add.findViewById(R.id.input_account)).setText(number);
		add.findViewById(R.id.btn_submit).performClick();
	}

	/**
	 * Scrolls a list to its end, which asks for the next page, while the session has ended and the
	 * stored password no longer logs in: the rows stay. Then scrolls again with the right password.
	 */
	private static void failNextPageThenRetry(String tel, BaseActivity screen, Class<?> type, int all) {
		ListView list = (ListView) screen.findViewById(R.id.data_listview);
		// The row count before the failing page, compared again afterwards.
		int shown = rows(screen, R.id.data_listview, type).size();
		// Ending the server sessions and storing a wrong password means the screen's next request
		// needs a login that fails.
		AppRunner.server.endSessions(tel);
		screen.userInfo.setPassword("654321");
		// Earlier toasts are cleared so that the awaited one comes from this scroll.
		ShadowToast.reset();
		// Scrolling to the last row asks for the next page.
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		waitForToast("密码错误，请重新输入！");
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(shown, rows(screen, R.id.data_listview, type).size());
		// With the right password back, the same scroll loads the rest, up to all rows, for
		// example from 15 to 16.
		screen.userInfo.setPassword(PWD);
		list.smoothScrollToPosition(list.getAdapter().getCount() - 1);
		waitFor(() -> rows(screen, R.id.data_listview, type).size() == all);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The beans in a list's rows (header and footer rows left out). */
	private static <T> List<T> rows(Activity activity, int listId, Class<T> type) {
		ListView list = (ListView) activity.findViewById(listId);
		List<T> rows = new ArrayList<T>();
		// A list with no adapter yet gives an empty result, so waitFor conditions can check the
		// size without null checks.
		if (list.getAdapter() != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				// Only items of the given bean type count, which leaves the header and footer rows
				// out.
				if (type.isInstance(item))
					rows.add(type.cast(item));
			}
		}
		return rows;
	}
}
