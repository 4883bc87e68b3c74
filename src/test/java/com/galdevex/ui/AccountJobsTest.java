/*
 * Drives the account screens under Robolectric against the server AppRunner starts: login,
 * registration with the SMS code read back through AppRunner.server.smsCode, forgotten and changed
 * passwords, and the WeChat button. Each test builds screens directly, clicks their buttons, and
 * checks the toast, the next started activity and what DBOperation stored. Random 139 numbers keep
 * the users registered by different tests apart. newUser registers through RequestUrl, so the
 * server knows the user while nothing is saved on this install.
 */
package com.galdevex.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.galdevex.JobCase;
import com.galdevex.db.DBOperation;
import com.galdevex.stub.AppRunner;
import com.galdevex.unit.net.RequestUrl;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Random;

/** J2-J6: log in, register, forgotten password, change password, the WeChat button. */
public class AccountJobsTest extends JobCase {

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Waits for the toast; on a timeout the failure shows the toast there is. */
	private static void expectToast(String text) {
		try {
			// On a timeout the wait is turned into an equality check on the current toast, so the
			// failure names both texts; a toast that matches by then passes.
			waitForToast(text);
		} catch (AssertionError timedOut) {
			assertEquals(text, toast());
		}
	}

	private static String freshPhone() {
		// An 11-digit number whose 8-digit random tail is zero-padded.
		return "139" + String.format("%08d", new Random().nextInt(100000000));
	}

	/** The registration screen with the SMS code the server sent to the phone, filled in. */
	private static CURegistActivity registration(Intent intent, String phone, String password) {
		// The intent may be null, as when the screen is opened directly.
		CURegistActivity regist = Robolectric.buildActivity(CURegistActivity.class, intent).setup().get();
		type(regist, R.id.regist_layout_username, phone);
		regist.findViewById(R.id.regist_layout_btnsms).performClick();
		// The code is read from the server only after this toast confirms the send.
		expectToast("验证码已发送，请注意查收短信！");
		type(regist, R.id.regist_layout_code, AppRunner.server.smsCode(phone));
		type(regist, R.id.regist_layout_password, password);
		type(regist, R.id.regist_layout_usertname, "赵师傅");
		return regist;
	}

	/** A user registered elsewhere: only the server knows it, nothing is stored on this install. */
	private static void newUser(String phone, String password) {
		Context app = RuntimeEnvironment.getApplication();
		// The SMS answer is not checked here, only the registration's state 1.
		RequestUrl.common(app, "sendregistersms", new String[] { "tel", phone });
		assertEquals(1, RequestUrl.common(app, "registration", new String[] { "userName", phone, "userPwd", password,
				"Code", AppRunner.server.smsCode(phone), "Tname", "赵师傅", "nname", "赵师傅", "recomID", "" }).getState());
	}

	@Test
	public void loginOpensTheMainScreenAndEmptyFieldsAreRefused() {
		CULoginActivity login = Robolectric.buildActivity(CULoginActivity.class).setup().get();
		// An empty account is refused before the password is looked at.
		type(login, R.id.login_layout_username, "");
		login.findViewById(R.id.login_layout_login_btn).performClick();
		assertEquals(string(R.string.account_null), toast());
		type(login, R.id.login_layout_username, "13800000000");
		login.findViewById(R.id.login_layout_login_btn).performClick();
		assertEquals(string(R.string.password_null), toast());

		type(login, R.id.login_layout_password, "123456");
		login.findViewById(R.id.login_layout_login_btn).performClick();
		assertEquals(CUMain.class.getName(), nextStarted(login).getComponent().getClassName());
		// A successful login stores both the account and the user info.
		assertEquals("13800000000", DBOperation.getAccount(login).getAccount());
		assertEquals("13800000000", DBOperation.getUserInfo(login).getUserAccount());
	}

	@Test
	public void wrongPasswordShowsTheServerMessage() {
		CULoginActivity login = Robolectric.buildActivity(CULoginActivity.class).setup().get();
		type(login, R.id.login_layout_username, "13800000001");
		type(login, R.id.login_layout_password, "654321");
		login.findViewById(R.id.login_layout_login_btn).performClick();
		expectToast("密码错误，请重新输入！");
		assertNull(shadowOf(login).getNextStartedActivity());
		// A failed login stores no user info.
		assertNull(DBOperation.getUserInfo(login));
	}

	@Test
	public void registrationWithTheSmsCodeLogsIn() {
		CULoginActivity login = Robolectric.buildActivity(CULoginActivity.class).setup().get();
		login.findViewById(R.id.login_layout_regist_layout).performClick();
		Intent next = nextStarted(login);
		assertEquals(CURegistActivity.class.getName(), next.getComponent().getClassName());

		String phone = freshPhone();
		CURegistActivity regist = registration(next, phone, "abc123");
		regist.findViewById(R.id.login_layout_login_btn).performClick();
		assertEquals(CUMain.class.getName(), nextStarted(regist).getComponent().getClassName());
		assertEquals(phone, DBOperation.getUserInfo(regist).getUserAccount());
	}

	@Test
	public void registrationChecksTheAgreementPhonePasswordAndCode() {
		String phone = freshPhone();
		CURegistActivity regist = registration(null, phone, "abc123");
		regist.findViewById(R.id.regist_layout_xy).performClick();
		assertEquals(ProtocolActivity.class.getName(), nextStarted(regist).getComponent().getClassName());

		// The first tap unticks the agreement box, so confirm is refused; the second tap ticks it
		// again.
		regist.findViewById(R.id.regist_layout_xy_img).performClick();
		regist.findViewById(R.id.login_layout_login_btn).performClick();
		assertEquals("必须同意注册协议才能继续！", toast());
		regist.findViewById(R.id.regist_layout_xy_img).performClick();

		// Seven digits are refused as a phone number.
		type(regist, R.id.regist_layout_username, "1380000");
		regist.findViewById(R.id.login_layout_login_btn).performClick();
		assertEquals(string(R.string.phone_error), toast());
		type(regist, R.id.regist_layout_username, phone);
		// Five characters are too short; the six of abc123 pass.
		type(regist, R.id.regist_layout_password, "abc12");
		regist.findViewById(R.id.login_layout_login_btn).performClick();
		assertEquals(string(R.string.password_len), toast());
		type(regist, R.id.regist_layout_password, "abc123");
		String code = AppRunner.server.smsCode(phone);
		type(regist, R.id.regist_layout_code, "");
		regist.findViewById(R.id.login_layout_login_btn).performClick();
		assertEquals(string(R.string.code_null), toast());

		// A code sure to differ from the real one: 1111 when the real one is 0000, otherwise 0000.
		type(regist, R.id.regist_layout_code, code.equals("0000") ? "1111" : "0000");
		regist.findViewById(R.id.login_layout_login_btn).performClick();
		expectToast("验证码错误，请重新获取！");
		assertNull(shadowOf(regist).getNextStartedActivity());
	}

	@Test
	public void forgottenPasswordIsResetThenTheNewOneLogsIn() {
		String phone = freshPhone();
		newUser(phone, "abc123");

		CULoginActivity login = Robolectric.buildActivity(CULoginActivity.class).setup().get();
		login.findViewById(R.id.login_layout_find_password).performClick();
		Intent next = nextStarted(login);
		assertEquals(CUGetPasswordActivity.class.getName(), next.getComponent().getClassName());
		CUGetPasswordActivity reset = Robolectric.buildActivity(CUGetPasswordActivity.class, next).setup().get();
		type(reset, R.id.getpwd_layout_username, phone);
		reset.findViewById(R.id.getpwd_layout_btnsms).performClick();
		expectToast(string(R.string.send_code_success));
		type(reset, R.id.getpwd_layout_code, AppRunner.server.smsCode(phone));
		type(reset, R.id.getpwd_layout_password, "xyz789");
		reset.findViewById(R.id.getpwd_layout_btn).performClick();
		// After the reset the app returns to the login screen.
		assertEquals(CULoginActivity.class.getName(), nextStarted(reset).getComponent().getClassName());

		// The login helper must succeed with the new password.
		login(phone, "xyz789");
	}

	/** From Settings: the new password is sent, the user logs in again with it. */
	private static void changePassword(String oldPassword, String newPassword) {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_layout_change_pwd).performClick();
		Intent next = nextStarted(setting);
		assertEquals(ChangePwdActivity.class.getName(), next.getComponent().getClassName());
		ChangePwdActivity change = Robolectric.buildActivity(ChangePwdActivity.class, next).setup().get();
		type(change, R.id.old_password, oldPassword);
		type(change, R.id.new_password, newPassword);
		type(change, R.id.repeat_password, newPassword);
		change.findViewById(R.id.top_layout_sure).performClick();
		// After the change the app sends the user back to the login screen.
		assertEquals(CULoginActivity.class.getName(), nextStarted(change).getComponent().getClassName());
		assertEquals("修改成功！请重新登录！", toast());
	}

	@Test
	public void changedPasswordLogsIn() {
		String phone = freshPhone();
		newUser(phone, "abc123");
		login(phone, "abc123");
		changePassword("abc123", "new456");
		login(phone, "new456");
	}

	@Test
	public void changePasswordAfterTheSessionTimedOutLogsInAgainAndRetries() {
		String phone = freshPhone();
		newUser(phone, "abc123");
		login(phone, "abc123");
		// The server ends this phone's sessions, so the change request meets an expired session
		// first.
		AppRunner.server.endSessions(phone);
		changePassword("abc123", "new456");
		login(phone, "new456");
	}

	@Test
	public void weChatButtonWithoutTheWeChatAppSignsNobodyIn() {
		CULoginActivity login = Robolectric.buildActivity(CULoginActivity.class).setup().get();
		login.findViewById(R.id.login_layout_wx).performClick();
		// init_WX says WeChat is missing, then the sign-in request says it is fetching; nothing answers
		assertEquals("信息获取中", toast());
		// No screen opens, because nobody signed in.
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
