/*
 * Checks account and user storage in DBOperation against the database of a fresh application under
 * JobCase's runner. The first test shows how getAccount picks an account and how updateAccount
 * changes which account is current. The second shows the user round-trip through save, read and
 * delete.
 */
package com.galdevex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.galdevex.JobCase;
import com.galdevex.bean.AccountMsg;
import com.galdevex.bean.UserInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DBOperationTest extends JobCase {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void theCurrentAccountComesFirstAndUpdateMakesAnAccountCurrent() {
		// A fresh database gives no account.
		assertNull(DBOperation.getAccount(context));

		DBOperation.saveAccount(context, "13900000001", "pwd1", 0, 1, "md5a");
		assertEquals("13900000001", DBOperation.getAccount(context).getAccount());
		// getAccount(context, true) finds nothing while the only account was saved with 0 as the
		// third argument, but getAccount(context) still returns that account.
		assertNull(DBOperation.getAccount(context, true));

		DBOperation.saveAccount(context, "13900000002", "pwd2", 1, 1, "md5b");
		DBOperation.saveAccount(context, "13900000003", "pwd3", 0, 1, "md5c");
		// Once an account is saved with 1 as the third argument, both lookups return it, even
		// after a later account saved with 0.
		assertEquals("13900000002", DBOperation.getAccount(context).getAccount());
		assertEquals("13900000002", DBOperation.getAccount(context, true).getAccount());

		// updateAccount is passed 0, yet the row reads back with flag 1, and the entry at list
		// position 1 then reads flag 0.
		DBOperation.updateAccount(context, "13900000001", "new1", 0, "md5n");
		AccountMsg current = DBOperation.getAccount(context, true);
		assertEquals("13900000001", current.getAccount());
		assertEquals("new1", current.getPwd());
		assertEquals(1, current.getFlag());
		assertEquals("md5n", current.getPasswordmd5());
		assertEquals("13900000001", DBOperation.getAccount(context).getAccount());
		assertEquals(3, DBOperation.getAllAccount(context).size());
		assertEquals(0, DBOperation.getAllAccount(context).get(1).getFlag());
	}

	@Test
	public void noUserUntilOneIsSavedThenItsColumnsComeBack() {
		// getUserInfo returns null before any saveUserInfo.
		assertNull(DBOperation.getUserInfo(context));

		DBOperation.saveUserInfo(context, "13900000009", "md5p", "张三", "小张", "13900000009", "10001",
				"a@b.example", "男", "1990-01-01", "2020-05-06", "10042", 1, 3, "acc9", 1, 0);
		UserInfo user = DBOperation.getUserInfo(context);
		assertEquals("md5p", user.getPwd());
		assertEquals("张三", user.getName());
		assertEquals("小张", user.getNickname());
		assertEquals("13900000009", user.getTel());
		assertEquals("男", user.getSex());
		assertEquals("1990-01-01", user.getBirthday());
		assertEquals("10042", user.getUserId());
		assertEquals(1, user.getFlag());
		assertEquals(3, user.getStatus());
		assertEquals("acc9", user.getUserAccount());

		// After deleteUserInfo, the lookup is null again.
		DBOperation.deleteUserInfo(context);
		assertNull(DBOperation.getUserInfo(context));
	}
}
