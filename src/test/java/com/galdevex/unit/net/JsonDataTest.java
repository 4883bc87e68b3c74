/*
 * Feeds a real login reply to JsonData.getLoginMsg and checks the user, location and amount rows
 * it writes to the database and the statics it sets on MyApplication. The reply comes from a live
 * login whose stored rows are then deleted, so every value checked afterwards must have been
 * written by getLoginMsg itself. The second case edits the reply to drop the verification record
 * and the service city, and checks the values used in their place.
 */
package com.galdevex.unit.net;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.galdevex.JobCase;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.UserAmount;
import com.galdevex.bean.UserInfo;
import com.galdevex.bean.UserLocation;
import com.galdevex.db.DBOperation;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.SharedPreferUnit;
import com.galdevex.unit.StringUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class JsonDataTest extends JobCase {

	private final Context context = RuntimeEnvironment.getApplication();

	/** the data of a real login reply of the stand-in server, the database emptied again */
	private JSONObject loginReply() throws Exception {
		DataInfo reply = RequestUrl.login(context, "13800000001", "123456", 1);
		assertEquals(1, reply.getState());
		// Deleting the three rows right after login removes what RequestUrl.login stored, so the
		// parse under test starts from an empty database.
		DBOperation.deleteUserInfo(context);
		DBOperation.deleteUserLocation(context);
		DBOperation.deleteUserAmount(context);
		return new JSONObject(reply.getData());
	}

	@Test
	public void aLoginReplyFillsTheUserLocationAndAmountRows() throws Exception {
		JSONObject data = loginReply();
		// The account argument is empty, yet the stored tel and account both come out as the
		// logged-in number. md5x is stored unchanged as the password.
		JsonData.getLoginMsg(data.toString(), context, "", "md5x", 0);

		JSONObject member = data.getJSONObject("userMember"), info = data.getJSONObject("userInfo"),
				service = data.getJSONObject("serviceInfo"), trueName = data.getJSONObject("trueName");
		UserInfo user = DBOperation.getUserInfo(context);
		assertEquals("13800000001", user.getTel());
		assertEquals("13800000001", user.getUserAccount());
		assertEquals(member.getString("id"), user.getUserId());
		assertEquals(member.getString("userTrueName"), user.getName());
		assertEquals("md5x", user.getPwd());
		assertEquals(0, user.getFlag());
		assertEquals(trueName.getInt("Status"), user.getStatus());
		assertEquals(member.getString("id"), MyApplication.userId);
		assertEquals("13800000001", MyApplication.account);

		UserLocation location = DBOperation.getUserLocation(context);
		// The work address goes through StringUnit.getAddress rather than being copied raw, so the
		// expected value applies the same function.
		assertEquals(StringUnit.getAddress(info.getString("Address")), location.getWorkAddress());
		assertEquals(info.getDouble("lat"), location.getWorkLat(), 1e-6);
		assertEquals(service.getString("acceptCityID"), location.getArea());
		assertEquals(service.getInt("busyStatus"), location.getState());
		assertEquals(info.getString("headImage"), location.getGravaterUrl());

		UserAmount amount = DBOperation.getUserAmount(context);
		// The amounts come back as floats, so the reply's doubles are cast and compared within
		// 0.001.
		assertEquals((float) info.getDouble("userAmount"), amount.getUserAmount(), 0.001f);
		assertEquals((float) info.getDouble("earnestMoney"), amount.getEarnestMoney(), 0.001f);
		assertEquals(info.getInt("hasEarnest"), amount.getHasEarnest());
		assertEquals(info.getInt("IsRName"), amount.getIsRName());
		assertEquals(info.getInt("userLevelID"), amount.getUserLevelID());
	}

	@Test
	public void withoutAVerificationRecordTheStatusIsOneAndNoServiceCityTakesTheUserCity() throws Exception {
		JSONObject data = loginReply();
		// An empty trueName object means no verification record, and the status is expected to
		// come out as 1.
		data.put("trueName", new JSONObject());
		// With the service city set to -1, the user's cityid 201 must become the service city in
		// both the static and the userInfo preference.
		data.getJSONObject("serviceInfo").put("cityID", -1);
		data.getJSONObject("userInfo").put("cityid", "201");
		// Both statics are saved before the call and restored in finally, so a failing assertion
		// does not leave changed values for later tests.
		int userCityID = MyApplication.userCityID, serviceCityID = MyApplication.serviceCityID;
		try {
			JsonData.getLoginMsg(data.toString(), context, "13800000001", "md5x", 1);

			assertEquals(1, DBOperation.getUserInfo(context).getStatus());
			assertEquals(201, MyApplication.serviceCityID);
			assertEquals(201, SharedPreferUnit.getPrefer(context, "userInfo", "serviceCityID", 0));
		} finally {
			// these statics outlive the test in the shared sandbox
			MyApplication.userCityID = userCityID;
			MyApplication.serviceCityID = serviceCityID;
		}
	}
}
