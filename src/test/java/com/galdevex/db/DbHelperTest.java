/*
 * Checks DbHelper's schema: what a new database gets from onCreate and which tables onUpgrade adds
 * from older versions. It runs with a plain Application, so the app's own startup code does not
 * run.
 */
package com.galdevex.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbHelperTest {

	/**
	 * Returns the first column of the first row, for count(*) queries that always yield exactly
	 * one row.
	 */
	private static int count(SQLiteDatabase db, String sql) {
		Cursor c = db.rawQuery(sql, null);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	@Test
	public void freshInstallSeedsOneEmptyUserRow() {
		SQLiteDatabase db = new DbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// getWritableDatabase triggers onCreate, which must insert one userInfo row with flag 1,
		// Status 1 and an empty userId, and leave classPrice empty.
		assertEquals(1, count(db, "select count(*) from userInfo where flag=1 and Status=1 and userId=''"));
		assertEquals(0, count(db, "select count(*) from classPrice"));
	}

	@Test
	public void upgradeFromVersionOneAddsEveryLaterTable() {
		// create(null) makes an in-memory database, so onUpgrade runs directly on an empty schema
		// without onCreate.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		new DbHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 1, 4);
		for (String table : new String[] { "newsReadInfo", "userAmount", "classOther", "classAll", "classPrice" })
			assertEquals(table, 1, count(db, "select count(*) from sqlite_master where name='" + table + "'"));
	}

	@Test
	public void upgradeFromVersionThreeSkipsUserAmount() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		new DbHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 3, 4);
		// Starting from version 3, userAmount is not created while classAll is, so which tables
		// get added depends on the old version.
		assertEquals(0, count(db, "select count(*) from sqlite_master where name='userAmount'"));
		assertEquals(1, count(db, "select count(*) from sqlite_master where name='classAll'"));
	}
}
