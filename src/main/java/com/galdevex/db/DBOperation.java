/*
 * Keeps the app's local records in SQLite: saved login accounts, the user's profile, location and
 * funds, chat messages, chat contacts, read news ids and the two levels of service categories.
 * Each public method is independent and holds no state between calls; it runs one or two
 * statements and turns cursor rows into bean objects. The profile, location and funds savers
 * always append a row, and their getters read only the newest row, so the latest save is what gets
 * read back. For accounts, flag 1 marks the current one: saveAccount and updateAccount clear it on
 * every other row before setting it. The two category levels share one table and are told apart
 * only by pid.
 */
package com.galdevex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdevex.bean.AccountMsg;
import com.galdevex.bean.CategoryInfo;
import com.galdevex.bean.ChatMessage;
import com.galdevex.bean.ContactInfo;
import com.galdevex.bean.UserAmount;
import com.galdevex.bean.UserInfo;
import com.galdevex.bean.UserLocation;
import com.galdevex.unit.StringUnit;

import java.util.ArrayList;

/**
 * 数据库操作. Every method opens the database through DbHelper, does its work and closes it again.
 * Values always go in through ContentValues or selection arguments.
 */
public class DBOperation {

	/**
	 * classAll keeps both category levels. The categories have no parent and get pid 0; the
	 * sub-categories arrive without their parent, so they are marked with pid -1.
	 */
	private static final int CATE_PID = 0;
	private static final int SUB_CATE_PID = -1;

	/**
	 * Each call builds a new helper and opens the database for writing, even for reads. The caller
	 * closes it, always after closing its cursor.
	 */
	private static SQLiteDatabase open(Context context) {
		return new DbHelper(context).getWritableDatabase();
	}

	// ////////////////////////////////////////帐号表 account////////////////////////////////////////

	/**
	 * 获取帐号: the current account (flag 1), otherwise the account saved last; null when none is
	 * saved.
	 */
	public static AccountMsg getAccount(Context context) {
		// With no flag filter, the ordering in the two-argument form decides which account is
		// returned.
		return getAccount(context, false);
	}

	/**
	 * 获取帐号
	 * 
	 * @param isLogin
	 *            true: only the account of the last successful login (flag 1), null when there is
	 *            none
	 */
	public static AccountMsg getAccount(Context context, boolean isLogin) {
		AccountMsg accountMsg = null;
		SQLiteDatabase db = open(context);
		// Sorting by flag desc and then rowid desc, with limit 1, picks the flagged account and
		// otherwise the newest. Example: rows A(flag 0, rowid 1), B(flag 1, rowid 2), C(flag 0,
		// rowid 3) give B; without B's flag they give C. With isLogin only flag 1 rows qualify,
		// and the newest of them wins.
		Cursor cursor = db.query("account", null, isLogin ? "flag=?" : null,
				isLogin ? new String[] { "1" } : null, null, null, "flag desc,rowid desc", "1");
		if (cursor.moveToFirst()) {
			accountMsg = toAccountMsg(cursor);
		}
		// The cursor is closed before the database it was read from.
		cursor.close();
		db.close();
		return accountMsg;
	}

	/**
	 * 获取全部帐号, in the order they were saved
	 */
	public static ArrayList<AccountMsg> getAllAccount(Context context) {
		ArrayList<AccountMsg> list = new ArrayList<AccountMsg>();
		SQLiteDatabase db = open(context);
		// Ascending rowid, which for appended rows is the order they were saved.
		Cursor cursor = db.query("account", null, null, null, null, null, "rowid");
		while (cursor.moveToNext()) {
			list.add(toAccountMsg(cursor));
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Reads the current row by column name, so the caller must already have moved the cursor onto
	 * a row and selected every column. The remeber column is used with that spelling.
	 */
	private static AccountMsg toAccountMsg(Cursor cursor) {
		AccountMsg accountMsg = new AccountMsg();
		accountMsg.setAccount(cursor.getString(cursor.getColumnIndex("name")));
		accountMsg.setPassword(cursor.getString(cursor.getColumnIndex("password")));
		accountMsg.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
		accountMsg.setRemeber(cursor.getInt(cursor.getColumnIndex("remeber")));
		accountMsg.setPasswordmd5(cursor.getString(cursor.getColumnIndex("passwordmd5")));
		return accountMsg;
	}

	/**
	 * 帐号是否已保存
	 */
	public static boolean isAccount(Context context, String name) {
		SQLiteDatabase db = open(context);
		// A null name is bound as "" so the query never gets a null argument. Only the name column
		// is fetched, because only the row count is used.
		Cursor cursor = db.query("account", new String[] { "name" }, "name=?",
				new String[] { name == null ? "" : name }, null, null, null);
		// Any number of matching rows, duplicates included, gives true.
		boolean has = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return has;
	}

	/**
	 * 保存帐号. With flag 1 the new account becomes the current one and the others lose their flag.
	 */
	public static void saveAccount(Context context, String name, String password, int flag, int remeber,
			String passwordmd5) {
		SQLiteDatabase db = open(context);
		// Flags are cleared before the insert, because clearing afterwards would also reset the
		// new row. With flag 0 the existing flags stay as they are. The insert does not check for
		// an existing name; isAccount is how callers can test first.
		if (flag == 1) {
			ContentValues clear = new ContentValues();
			clear.put("flag", 0);
			db.update("account", clear, null, null);
		}
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("password", password);
		values.put("flag", flag);
		values.put("remeber", remeber);
		values.put("passwordmd5", passwordmd5);
		db.insert("account", null, values);
		db.close();
	}

	/**
	 * 更新帐号, which also makes it the current account (flag 1; every other account flag 0)
	 */
	public static void updateAccount(Context context, String name, String password, int remeber,
			String passwordmd5) {
		SQLiteDatabase db = open(context);
		ContentValues clear = new ContentValues();
		clear.put("flag", 0);
		// The clear comes first so that only the named row ends with flag 1. If no row has that
		// name, every account is left with flag 0, and getAccount(context, true) then returns
		// null.
		db.update("account", clear, null, null);
		ContentValues values = new ContentValues();
		values.put("password", password);
		values.put("flag", 1);
		values.put("remeber", remeber);
		values.put("passwordmd5", passwordmd5);
		// Updates every row with that name, if duplicates were saved.
		db.update("account", values, "name=?", new String[] { name == null ? "" : name });
		db.close();
	}

	/**
	 * 更新帐号密码
	 */
	public static void updateAccountPwd(Context context, String name, String password) {
		SQLiteDatabase db = open(context);
		ContentValues values = new ContentValues();
		values.put("password", password);
		// Only the password changes; flag, remeber and passwordmd5 keep their values.
		db.update("account", values, "name=?", new String[] { name == null ? "" : name });
		db.close();
	}

	// ////////////////////////////////////////用户信息表 userInfo////////////////////////////////////////

	/**
	 * 获取用户信息. Returns null when no user is stored; the empty row DbHelper seeds (userId '')
	 * does not count as a user.
	 */
	public static UserInfo getUserInfo(Context context) {
		UserInfo userInfo = null;
		SQLiteDatabase db = open(context);
		// Both null and '' userIds are excluded, so the seeded row is skipped while any row with a
		// real id qualifies.
		Cursor cursor = db.query("userInfo", null, "userId is not null and userId<>?", new String[] { "" },
				null, null, "rowid desc", "1");
		if (cursor.moveToFirst()) {
			userInfo = new UserInfo();
			userInfo.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			userInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
			userInfo.setNickname(cursor.getString(cursor.getColumnIndex("nickname")));
			userInfo.setTel(cursor.getString(cursor.getColumnIndex("tel")));
			userInfo.setSex(cursor.getString(cursor.getColumnIndex("sex")));
			userInfo.setBirthday(cursor.getString(cursor.getColumnIndex("birthday")));
			userInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
			userInfo.setFlag(cursor.getInt(cursor.getColumnIndex("flag")));
			// The column is "Status" with a capital S, and usrnameAccount fills userAccount.
			// telPhone, qq, email, registTime, userType and paymentInter are saved but not read
			// back here.
			userInfo.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
			userInfo.setUserAccount(cursor.getString(cursor.getColumnIndex("usrnameAccount")));
		}
		cursor.close();
		db.close();
		return userInfo;
	}

	/**
	 * 保存用户信息, the 16 columns of userInfo in table order
	 */
	public static void saveUserInfo(Context context, String telPhone, String password, String name,
			String nickname, String tel, String qq, String email, String sex, String birthday,
			String registTime, String userId, int flag, int status, String usrnameAccount, int userType,
			int paymentInter) {
		// Always inserts; older rows remain, and getUserInfo returns the newest.
		ContentValues values = new ContentValues();
		values.put("telPhone", telPhone);
		values.put("password", password);
		values.put("name", name);
		values.put("nickname", nickname);
		values.put("tel", tel);
		values.put("qq", qq);
		values.put("email", email);
		values.put("sex", sex);
		values.put("birthday", birthday);
		values.put("registTime", registTime);
		values.put("userId", userId);
		values.put("flag", flag);
		values.put("Status", status);
		values.put("usrnameAccount", usrnameAccount);
		values.put("userType", userType);
		values.put("paymentInter", paymentInter);
		SQLiteDatabase db = open(context);
		db.insert("userInfo", null, values);
		db.close();
	}

	/**
	 * 删除用户信息
	 */
	public static void deleteUserInfo(Context context) {
		SQLiteDatabase db = open(context);
		// Removes every row, the seeded empty one included, so getUserInfo returns null
		// afterwards.
		db.delete("userInfo", null, null);
		db.close();
	}

	// ////////////////////////////////////////用户地址信息表 userLocation////////////////////////////////////////

	/**
	 * 获取用户地址信息; an empty UserLocation when no row is stored
	 */
	public static UserLocation getUserLocation(Context context) {
		// Created before the query, so callers never get null. With no row, its fields keep the
		// bean's defaults.
		UserLocation userLocation = new UserLocation();
		SQLiteDatabase db = open(context);
		// Newest row only, as saveUserLocation appends.
		Cursor cursor = db.query("userLocation", null, null, null, null, null, "rowid desc", "1");
		if (cursor.moveToFirst()) {
			userLocation.setThisAddress(cursor.getString(cursor.getColumnIndex("thisAddress")));
			userLocation.setThisLat(cursor.getDouble(cursor.getColumnIndex("thisLat")));
			userLocation.setThisLng(cursor.getDouble(cursor.getColumnIndex("thisLng")));
			userLocation.setState(cursor.getInt(cursor.getColumnIndex("state")));
			userLocation.setWorkAddress(cursor.getString(cursor.getColumnIndex("workAddress")));
			userLocation.setWorkLat(cursor.getDouble(cursor.getColumnIndex("workLat")));
			userLocation.setWorkLng(cursor.getDouble(cursor.getColumnIndex("workLng")));
			userLocation.setGravaterUrl(cursor.getString(cursor.getColumnIndex("gravaterUrl")));
			// Several column names differ from the setters: rang fills WorkRange, summary fills
			// Summery, serviceAreaType fills AreaType and serviceArea fills Area.
			userLocation.setWorkRange(cursor.getString(cursor.getColumnIndex("rang")));
			// isHaved and isBoss are stored as text and turned into booleans by StringUnit.toBool.
			userLocation.setIshaved(StringUnit.toBool(cursor.getString(cursor.getColumnIndex("isHaved"))));
			userLocation.setServiceType(cursor.getString(cursor.getColumnIndex("serviceType")));
			userLocation.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			userLocation.setWorkType(cursor.getInt(cursor.getColumnIndex("workType")));
			userLocation.setSummery(cursor.getString(cursor.getColumnIndex("summary")));
			userLocation.setStartCityId(cursor.getInt(cursor.getColumnIndex("startCityId")));
			userLocation.setEndCityId(cursor.getInt(cursor.getColumnIndex("endCityId")));
			userLocation.setSmallCate(cursor.getString(cursor.getColumnIndex("smallCate")));
			userLocation.setAreaType(cursor.getInt(cursor.getColumnIndex("serviceAreaType")));
			userLocation.setArea(cursor.getString(cursor.getColumnIndex("serviceArea")));
			userLocation.setBoss(StringUnit.toBool(cursor.getString(cursor.getColumnIndex("isBoss"))));
		}
		cursor.close();
		db.close();
		return userLocation;
	}

	/**
	 * 保存用户地址信息. The arguments follow the userLocation columns, except that the service area
	 * text (the "id|name" list read back by getArea) comes before its type.
	 */
	public static void saveUserLocation(Context context, String thisAddress, double thisLat, double thisLng,
			int state, String workAddress, double workLat, double workLng, String gravaterUrl, String rang,
			String isHaved, String serviceType, String tag, int workType, String summary, int startCityId,
			int endCityId, String smallCate, String serviceArea, int serviceAreaType, String isBoss) {
		// Inserts a new row instead of replacing; the getter reads the newest one.
		ContentValues values = new ContentValues();
		values.put("thisAddress", thisAddress);
		values.put("thisLat", thisLat);
		values.put("thisLng", thisLng);
		values.put("state", state);
		values.put("workAddress", workAddress);
		values.put("workLat", workLat);
		values.put("workLng", workLng);
		values.put("gravaterUrl", gravaterUrl);
		values.put("rang", rang);
		values.put("isHaved", isHaved);
		values.put("serviceType", serviceType);
		values.put("tag", tag);
		values.put("workType", workType);
		values.put("summary", summary);
		values.put("startCityId", startCityId);
		values.put("endCityId", endCityId);
		values.put("smallCate", smallCate);
		values.put("serviceAreaType", serviceAreaType);
		values.put("serviceArea", serviceArea);
		values.put("isBoss", isBoss);
		SQLiteDatabase db = open(context);
		db.insert("userLocation", null, values);
		db.close();
	}

	/**
	 * 删除用户地址信息
	 */
	public static void deleteUserLocation(Context context) {
		SQLiteDatabase db = open(context);
		db.delete("userLocation", null, null);
		db.close();
	}

	// ////////////////////////////////////////用户资金信息表 userAmount////////////////////////////////////////

	/**
	 * 获取用户资金信息; an empty UserAmount when no row is stored
	 */
	public static UserAmount getUserAmount(Context context) {
		// Same non-null pattern as getUserLocation: defaults when the table is empty.
		UserAmount userAmount = new UserAmount();
		SQLiteDatabase db = open(context);
		Cursor cursor = db.query("userAmount", null, null, null, null, null, "rowid desc", "1");
		if (cursor.moveToFirst()) {
			// Money and integral columns are read with getFloat, so they carry float precision.
			userAmount.setUserAmount(cursor.getFloat(cursor.getColumnIndex("userAmount")));
			userAmount.setUseAmount(cursor.getFloat(cursor.getColumnIndex("useAmount")));
			userAmount.setUserIntegral(cursor.getFloat(cursor.getColumnIndex("userIntegral")));
			userAmount.setUseIntegral(cursor.getFloat(cursor.getColumnIndex("useIntegral")));
			userAmount.setUserLevelID(cursor.getInt(cursor.getColumnIndex("userLevelID")));
			userAmount.setHasEarnest(cursor.getInt(cursor.getColumnIndex("hasEarnest")));
			userAmount.setEarnestMoney(cursor.getFloat(cursor.getColumnIndex("earnestMoney")));
			userAmount.setIsTelValid(cursor.getInt(cursor.getColumnIndex("IsTelValid")));
			userAmount.setIsEmailValid(cursor.getInt(cursor.getColumnIndex("IsEmailValid")));
			userAmount.setIsRName(cursor.getInt(cursor.getColumnIndex("IsRName")));
			userAmount.setAddtime(cursor.getString(cursor.getColumnIndex("addtime")));
			userAmount.setCardID(cursor.getString(cursor.getColumnIndex("cardID")));
			userAmount.setCardImages(cursor.getString(cursor.getColumnIndex("cardImages")));
			userAmount.setUserCreditID(cursor.getString(cursor.getColumnIndex("UserCreditID")));
			userAmount.setShowCityID(cursor.getString(cursor.getColumnIndex("showCityID")));
			userAmount.setShowDate(cursor.getString(cursor.getColumnIndex("showDate")));
			userAmount.setCreditNum(cursor.getString(cursor.getColumnIndex("creditNum")));
			userAmount.setReputably(cursor.getFloat(cursor.getColumnIndex("reputably")));
			userAmount.setIsRecommend(cursor.getInt(cursor.getColumnIndex("isRecommend")));
			userAmount.setMemberServiceStart(cursor.getInt(cursor.getColumnIndex("memberServiceStart")));
			userAmount.setSpreadID(cursor.getString(cursor.getColumnIndex("spreadID")));
		}
		cursor.close();
		db.close();
		return userAmount;
	}

	/**
	 * 保存用户资金信息, the 21 columns of userAmount in table order
	 */
	public static void saveUserAmount(Context context, float userAmount, float useAmount, float userIntegral,
			float useIntegral, int userLevelID, int hasEarnest, float earnestMoney, int isTelValid,
			int isEmailValid, int isRName, String addtime, String cardID, String cardImages, String userCreditID,
			String showCityID, String showDate, String creditNum, float reputably, int isRecommend,
			int memberServiceStart, String spreadID) {
		ContentValues values = new ContentValues();
		// ContentValues keeps the float values as floats, so the precision matches what
		// getUserAmount reads back.
		values.put("userAmount", userAmount);
		values.put("useAmount", useAmount);
		values.put("userIntegral", userIntegral);
		values.put("useIntegral", useIntegral);
		values.put("userLevelID", userLevelID);
		values.put("hasEarnest", hasEarnest);
		values.put("earnestMoney", earnestMoney);
		values.put("IsTelValid", isTelValid);
		values.put("IsEmailValid", isEmailValid);
		values.put("IsRName", isRName);
		values.put("addtime", addtime);
		values.put("cardID", cardID);
		values.put("cardImages", cardImages);
		values.put("UserCreditID", userCreditID);
		values.put("showCityID", showCityID);
		values.put("showDate", showDate);
		values.put("creditNum", creditNum);
		values.put("reputably", reputably);
		values.put("isRecommend", isRecommend);
		values.put("memberServiceStart", memberServiceStart);
		values.put("spreadID", spreadID);
		SQLiteDatabase db = open(context);
		db.insert("userAmount", null, values);
		db.close();
	}

	/**
	 * 删除用户资金信息
	 */
	public static void deleteUserAmount(Context context) {
		SQLiteDatabase db = open(context);
		db.delete("userAmount", null, null);
		db.close();
	}

	// ////////////////////////////////////////聊天消息表 msgChat////////////////////////////////////////

	/**
	 * 保存聊天消息. msgFrom is the other side of the conversation and msgTo the local user, for
	 * received (fromWhere 1) and sent (fromWhere 0) messages alike.
	 */
	public static void saveChatMsg(Context context, int msgType, String msgFrom, String msgTo, String msgKey,
			int msgFormat, int deviceType, String msgContent, int fromWhere) {
		// Every call appends a row, even for a key already stored; isChatMsg tests a key first.
		ContentValues values = new ContentValues();
		values.put("msgType", msgType);
		values.put("msgFrom", msgFrom);
		values.put("msgTo", msgTo);
		values.put("msgKey", msgKey);
		values.put("msgFormat", msgFormat);
		values.put("deviceType", deviceType);
		values.put("msgContent", msgContent);
		values.put("fromWhere", fromWhere);
		SQLiteDatabase db = open(context);
		db.insert("msgChat", null, values);
		db.close();
	}

	/**
	 * 获取聊天记录 between msgFrom and msgTo, oldest first
	 */
	public static ArrayList<ChatMessage> getChatMsg(Context context, String msgFrom, String msgTo) {
		ArrayList<ChatMessage> list = new ArrayList<ChatMessage>();
		SQLiteDatabase db = open(context);
		Cursor cursor = db.query("msgChat", null, "msgFrom=? and msgTo=?",
				new String[] { msgFrom == null ? "" : msgFrom, msgTo == null ? "" : msgTo }, null, null, "rowid");
		while (cursor.moveToNext()) {
			ChatMessage message = new ChatMessage();
			message.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
			message.setFrom(cursor.getString(cursor.getColumnIndex("msgFrom")));
			message.setTo(cursor.getString(cursor.getColumnIndex("msgTo")));
			message.setKey(cursor.getString(cursor.getColumnIndex("msgKey")));
			message.setFormat(cursor.getInt(cursor.getColumnIndex("msgFormat")));
			message.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
			message.setContent(cursor.getString(cursor.getColumnIndex("msgContent")));
			// fromWhere is the only field that tells sent from received in the returned list.
			message.setFromWhere(cursor.getInt(cursor.getColumnIndex("fromWhere")));
			list.add(message);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 删除聊天记录 between msgFrom and msgTo
	 */
	public static void deleteChatMsg(Context context, String msgFrom, String msgTo) {
		SQLiteDatabase db = open(context);
		// Removes the whole conversation with that partner, in both directions.
		db.delete("msgChat", "msgFrom=? and msgTo=?",
				new String[] { msgFrom == null ? "" : msgFrom, msgTo == null ? "" : msgTo });
		db.close();
	}

	/**
	 * 消息是否已保存 (by its key)
	 */
	public static boolean isChatMsg(Context context, String msgKey) {
		SQLiteDatabase db = open(context);
		Cursor cursor = db.query("msgChat", new String[] { "msgKey" }, "msgKey=?",
				new String[] { msgKey == null ? "" : msgKey }, null, null, null);
		// True as soon as one row carries the key.
		boolean has = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return has;
	}

	// ////////////////////////////////////////聊天好友表 contact////////////////////////////////////////

	/**
	 * 保存联系人; an id already stored is not added again. The check is in the insert itself, so a
	 * screen and the message service saving the same contact at once leave one row.
	 */
	public static void saveContact(Context context, String name, String id) {
		SQLiteDatabase db = open(context);
		// The existence check and the insert are one statement, and id is bound twice, once for
		// the value and once for the check. Example: saving id "7" twice leaves one row with the
		// first name; the second name is not written.
		db.execSQL("insert into contact(id,name) select ?,? where not exists (select 1 from contact where id=?)",
				new Object[] { id, name, id });
		db.close();
	}

	/**
	 * 联系人是否已保存
	 */
	public static boolean isContact(Context context, String id) {
		SQLiteDatabase db = open(context);
		Cursor cursor = db.query("contact", new String[] { "id" }, "id=?", new String[] { id == null ? "" : id },
				null, null, null);
		boolean has = cursor.getCount() > 0;
		cursor.close();
		db.close();
		return has;
	}

	/**
	 * 获取联系人名称; "" when the contact is not stored
	 */
	public static String getContactName(Context context, String id) {
		String name = "";
		SQLiteDatabase db = open(context);
		Cursor cursor = db.query("contact", new String[] { "name" }, "id=?", new String[] { id == null ? "" : id },
				null, null, null, "1");
		// Only the name column is selected, so index 0 is the name. A stored null name also gives
		// "".
		if (cursor.moveToFirst() && cursor.getString(0) != null) {
			name = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return name;
	}

	/**
	 * 获取全部联系人, in the order they were saved
	 */
	public static ArrayList<ContactInfo> getContact(Context context) {
		ArrayList<ContactInfo> list = new ArrayList<ContactInfo>();
		SQLiteDatabase db = open(context);
		// Indexes 0 and 1 follow the projection order, id then name.
		Cursor cursor = db.query("contact", new String[] { "id", "name" }, null, null, null, null, "rowid");
		while (cursor.moveToNext()) {
			ContactInfo contactInfo = new ContactInfo();
			contactInfo.setId(cursor.getString(0));
			contactInfo.setName(cursor.getString(1));
			list.add(contactInfo);
		}
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * 删除单个联系人
	 */
	public static void deleteSingleContact(Context context, String id) {
		SQLiteDatabase db = open(context);
		// A null id is bound as "".
		db.delete("contact", "id=?", new String[] { id == null ? "" : id });
		db.close();
	}

	/**
	 * 删除全部联系人
	 */
	public static void deleteAllContact(Context context) {
		SQLiteDatabase db = open(context);
		// Clears every contact.
		db.delete("contact", null, null);
		db.close();
	}

	// ////////////////////////////////////////新闻阅读记录表 newsReadInfo////////////////////////////////////////

	/**
	 * 获取已读信息ID of one class; an empty array when there are none
	 */
	public static String[] SelectMsg(Context context, String cls) {
		// Ids are collected in a list first because their count is not known until the cursor is
		// read.
		ArrayList<String> ids = new ArrayList<String>();
		SQLiteDatabase db = open(context);
		// Ids of one class in save order; a null class is matched as "".
		Cursor cursor = db.query("newsReadInfo", new String[] { "id" }, "class=?",
				new String[] { cls == null ? "" : cls }, null, null, "rowid");
		while (cursor.moveToNext()) {
			ids.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		// Sized to the list, so no rows gives a zero-length array, not null.
		return ids.toArray(new String[ids.size()]);
	}

	// ////////////////////////////////////////服务分类表 classAll////////////////////////////////////////

	/**
	 * 保存服务大类
	 */
	public static void saveCates(Context context, String name, int id) {
		// pid 0 marks a top-level category.
		saveClassAll(context, name, id, CATE_PID);
	}

	/**
	 * 保存服务小类
	 */
	public static void saveSubCates(Context context, String name, int id) {
		// pid -1 marks a sub-category.
		saveClassAll(context, name, id, SUB_CATE_PID);
	}

	/**
	 * info is always written as "". Each call appends, so saving an id twice gives two rows; the
	 * level's delete method clears it before a fresh save.
	 */
	private static void saveClassAll(Context context, String name, int id, int pid) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("pid", pid);
		values.put("name", name);
		values.put("info", "");
		SQLiteDatabase db = open(context);
		db.insert("classAll", null, values);
		db.close();
	}

	/**
	 * 删除服务大类
	 */
	public static void deleteCates(Context context) {
		deleteClassAll(context, CATE_PID);
	}

	/**
	 * 删除服务小类
	 */
	public static void deleteSubCates(Context context) {
		deleteClassAll(context, SUB_CATE_PID);
	}

	private static void deleteClassAll(Context context, int pid) {
		SQLiteDatabase db = open(context);
		// Deletes only one level, so refreshing sub-categories leaves the top-level ones in place.
		db.delete("classAll", "pid=?", new String[] { String.valueOf(pid) });
		db.close();
	}

	/**
	 * 获取服务大类, in the order they were saved
	 */
	public static ArrayList<CategoryInfo> getClass(Context context) {
		return getClassAll(context, CATE_PID);
	}

	/**
	 * 获取服务小类, in the order they were saved
	 */
	public static ArrayList<CategoryInfo> getSubCates(Context context) {
		return getClassAll(context, SUB_CATE_PID);
	}

	private static ArrayList<CategoryInfo> getClassAll(Context context, int pid) {
		ArrayList<CategoryInfo> list = new ArrayList<CategoryInfo>();
		SQLiteDatabase db = open(context);
		// The pid filter keeps the levels apart. Example: saveCates("A", 3) stores pid 0 and
		// saveSubCates("x", 7) stores pid -1, so getClass returns only [3, A] and getSubCates only
		// [7, x].
		Cursor cursor = db.query("classAll", new String[] { "id", "name" }, "pid=?",
				new String[] { String.valueOf(pid) }, null, null, "rowid");
		while (cursor.moveToNext()) {
			CategoryInfo categoryInfo = new CategoryInfo();
			categoryInfo.setId(cursor.getInt(0));
			categoryInfo.setName(cursor.getString(1));
			list.add(categoryInfo);
		}
		cursor.close();
		db.close();
		return list;
	}
}
