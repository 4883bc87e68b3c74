/*
 * Turns server JSON replies into the app's model objects, local database rows and global fields on
 * MyApplication. getMsg unwraps the common reply envelope (state, message, data, types, bakCode),
 * and the list readers then parse the data string as a JSON array, filling one model per element
 * through the reflective convertJsonToModel. getLoginMsg, getCity, saveClass and the contact
 * readers write straight to DBOperation tables, SharedPreferences or MyApplication statics instead
 * of returning a result. Most methods swallow parse errors and return an empty or partly filled
 * result rather than throwing.
 */
package com.galdevex.unit.net;

import android.content.Context;

import com.galdevex.bean.CUAmountGetInfo;
import com.galdevex.bean.CUAmountLogInfo;
import com.galdevex.bean.CUMasterInfo;
import com.galdevex.bean.CUOrderAmountLogModel;
import com.galdevex.bean.CUQuoteInfo;
import com.galdevex.bean.City;
import com.galdevex.bean.CommentModel;
import com.galdevex.bean.ContactInfo;
import com.galdevex.bean.County;
import com.galdevex.bean.DataInfo;
import com.galdevex.bean.LocationInfo;
import com.galdevex.bean.MessageModel;
import com.galdevex.bean.NoticeInfo;
import com.galdevex.bean.OrderInfo;
import com.galdevex.bean.OrderModel;
import com.galdevex.bean.OrderPriceModel;
import com.galdevex.bean.PayAccountInfo;
import com.galdevex.bean.UserCapital;
import com.galdevex.bean.UserLocation;
import com.galdevex.bean.VersionMsg;
import com.galdevex.db.DBOperation;
import com.galdevex.unit.DateUnit;
import com.galdevex.unit.LogFile;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.PullCitys;
import com.galdevex.unit.SharedPreferUnit;
import com.galdevex.unit.StringUnit;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonData {
	/**
	 * 封装返回信息(包含state，message等)
	 * 
	 * @param data
	 * @param context
	 * @param errSendNumber
	 *            发送错误的次数
	 * @return
	 */
	public static DataInfo getMsg(String data, Context context, int errSendNumber) {
		// The DataInfo is returned even when data is null or unparseable, so callers always get an
		// object and must check its state rather than test for null.
		DataInfo jsonData = new DataInfo();
		if (data != null) {
			try {
				// Rewrites JSON null values as empty strings before parsing, so the getString
				// calls below read "" instead of the text "null"; for example
				// {"isSuc":1,"data":null} becomes {"isSuc":1,"data":""}.
				data = data.replace(":null", ":\"\"");
				data = data.replace(": null", ":\"\"");
				// Removes any "null" text the two previous replacements did not catch; the next
				// line then fills in an empty value left just before a comma.
				data = data.replace("null", "");
				data = data.replace(": ,", ":\"\",");
				JSONObject jsonobj = new JSONObject(data);
				// isSuc is read as a string and converted with StringUnit.toInt, so the server may
				// send it quoted or bare; a missing isSuc or msg key throws and lands in the catch
				// below.
				jsonData.setState(StringUnit.toInt(jsonobj.getString("isSuc")));// isSuc
				jsonData.setMessage(jsonobj.getString("msg"));// msg
				// data, types and bakCode are optional; when absent, their DataInfo fields keep
				// their defaults.
				if (jsonobj.has("data")) {
					jsonData.setData(jsonobj.getString("data"));// data
				}
				if (jsonobj.has("types")) {
					jsonData.setTypes(jsonobj.getInt("types"));// types
				}
				if (jsonobj.has("bakCode")) {
					jsonData.setBakCode(jsonobj.getString("bakCode"));// bakCode
				}
			} catch (JSONException e) {
				// A generic message is set first; in debug builds it is then replaced by a text
				// form of the raw reply, and the raw reply is also kept in data.
				jsonData.setMessage("很抱歉！与服务通信出现错误，技术人员正在努力解决中。..");
				if (MyApplication.isDebug) {
					jsonData.setData(data);
					jsonData.setMessage(StringUnit.ConvertToText(data));
				}

				// 一次数据返回不成功，就提交bug/优化
				if (errSendNumber < 1) {
					// The report text is the current time, a marker and the reply after the null
					// rewriting above, converted to text before sending.
					data = DateUnit.getCurrtentTime() + " Server-Error " + data;
					data = StringUnit.ConvertToText(data);
					String[] values = { "userTel", MyApplication.userId, "subContent", data };
					RequestUrl.common(context, RequestUrl.headAll, "addbug", values, (errSendNumber + 1));
				}
			} catch (Exception e) {
				jsonData.setMessage("很抱歉！与服务之间的信息处理出现错误，技术人员正在努力解决中。..");
			}
		}
		return jsonData;
	}

	/**
	 * 登入后，封装请求返回信息
	 * 
	 * @param data
	 * @param context
	 * @param account
	 * @param pwdMD5
	 * @param rememberType
	 */
	public static void getLoginMsg(String data, Context context, String account, String pwdMD5, int rememberType) {
		// Expects a reply with four keys (userMember, userInfo, trueName, serviceInfo), each
		// holding a JSON object as a string; a missing key throws before any stored data is
		// touched.
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(data);
				// 用户会员信息
				String userMember = jsonobj.getString("userMember");
				// 用户资料表(扩展信息)
				String userInfo = jsonobj.getString("userInfo");
				// 认证信息 //Status
				String trueName = jsonobj.getString("trueName");
				// 用户服务信息
				String serviceInfo = jsonobj.getString("serviceInfo");

				/*
				 * 【用户会员信息】
				 */
				JSONObject jsonMember = new JSONObject(userMember);
				/*
				 * 【用户扩展信息】
				 */
				JSONObject jsonUser = new JSONObject(userInfo);
				/*
				 * 【用户服务信息】
				 */
				JSONObject jsonService = new JSONObject(serviceInfo);
				/*
				 * 【认证信息】
				 */
				int status = 1;
				// status keeps 1 when trueName is empty or the empty object "{}"; otherwise it
				// comes from the Status field of that object.
				if (!StringUnit.isEmpty(trueName) && !trueName.equals("{}")) {
					JSONObject jsonTrue = new JSONObject(trueName);
					status = StringUnit.toInt(jsonTrue.getString("Status"));
				}

				// With no account supplied, the phone number from the member record is used as the
				// account name.
				if (StringUnit.isNullOrEmpty(account)) {
					account = jsonMember.getString("userTel");
				}

				// app属性
				if (jsonobj.has("appAttr")) {
					MyApplication.appAttr = jsonobj.getString("appAttr");
				}

				// The three user tables are cleared and then rewritten. A missing key in any save
				// below throws after the deletes have run, so tables cleared earlier may stay
				// empty and later saves and globals are skipped.
				DBOperation.deleteUserInfo(context);
				DBOperation.deleteUserLocation(context);
				DBOperation.deleteUserAmount(context);
				DBOperation.saveUserInfo(context, jsonMember.getString("userTel"), pwdMD5,
						jsonMember.getString("userTrueName"), jsonMember.getString("userNickName"),
						jsonUser.getString("tel"), jsonUser.getString("QQ"), jsonUser.getString("eMail"),
						jsonUser.getString("sex"),
						DateUnit.FormatToDate(jsonUser.getString("userAge"), DateUnit.DATEFORMAT),
						DateUnit.FormatToDate(jsonMember.getString("regDate"), DateUnit.DATEFORMAT),
						jsonMember.getString("id"), rememberType, status, account,
						StringUnit.toInt(jsonMember.getString("userType")),
						StringUnit.toInt(jsonService.getString("paymentInter")));

				// Passes fixed empty strings and zeros for several location arguments that this
				// reply does not carry.
				DBOperation.saveUserLocation(context, jsonUser.getString("showAddress"),
						StringUnit.toDouble(jsonUser.getString("showLat")),
						StringUnit.toDouble(jsonUser.getString("showLng")),
						StringUnit.toInt(jsonService.getString("busyStatus")),
						StringUnit.getAddress(jsonUser.getString("Address")),
						StringUnit.toDouble(jsonUser.getString("lat")), StringUnit.toDouble(jsonUser.getString("lng")),
						jsonUser.getString("headImage"), "", "", jsonService.getString("serviceTypes"),
						jsonService.getString("summary"), 0, "", StringUnit.toInt(jsonService.getString("cityID")), 0,
						jsonService.getString("smallCate"), jsonService.getString("acceptCityID"), 0, "");

				DBOperation.saveUserAmount(context, StringUnit.toFloat(jsonUser.getString("userAmount")),
						StringUnit.toFloat(jsonUser.getString("useAmount")),
						StringUnit.toFloat(jsonUser.getString("userIntegral")),
						StringUnit.toFloat(jsonUser.getString("useIntegral")),
						StringUnit.toInt(jsonUser.getString("userLevelID")),
						StringUnit.toInt(jsonUser.getString("hasEarnest")),
						StringUnit.toFloat(jsonUser.getString("earnestMoney")),
						StringUnit.toInt(jsonUser.getString("IsTelValid")),
						StringUnit.toInt(jsonUser.getString("IsEmailValid")),
						StringUnit.toInt(jsonUser.getString("IsRName")), jsonUser.getString("addtime"),
						jsonUser.getString("cardID"), jsonUser.getString("cardImages"),
						jsonUser.getString("UserCreditID"), jsonUser.getString("showCityID"),
						jsonUser.getString("showDate"), jsonUser.getString("creditNum"),
						StringUnit.toFloat(jsonUser.getString("reputably")),
						StringUnit.toInt(jsonUser.getString("isRecommend")),
						StringUnit.toInt(jsonUser.getString("memberServiceStart")), jsonUser.getString("spreadID"));

				// pwd and pwdMD5 both get the hashed password; userId and uid hold the same member
				// id as string and int, and getInt("id") throws if it is not numeric.
				MyApplication.account = account;
				MyApplication.userId = jsonMember.getString("id");
				MyApplication.uid = jsonMember.getInt("id");
				MyApplication.pwd = pwdMD5;
				MyApplication.pwdMD5 = pwdMD5;

				String cityID = jsonUser.getString("cityid");
				// userCityID changes only when cityid is numeric; otherwise it keeps whatever
				// value it held before login.
				if (StringUnit.isNumeric(cityID)) {
					MyApplication.userCityID = Integer.parseInt(cityID);
				}
				MyApplication.serviceCityID = StringUnit.toInt(jsonService.getString("cityID"));
				// Falls back to the user's city when the service city is negative, for example a
				// service city of -1 with userCityID 35 gives serviceCityID 35.
				if (MyApplication.serviceCityID < 0 && MyApplication.userCityID > 0) {
					MyApplication.serviceCityID = MyApplication.userCityID;
				}

				// Writes the ids and account name into the "userInfo" preferences after the
				// in-memory globals are set, so they hold the same values.
				SharedPreferUnit.setPrefer(context, "userInfo", "userID", MyApplication.uid);
				SharedPreferUnit.setPrefer(context, "userInfo", "userName", account);
				SharedPreferUnit.setPrefer(context, "userInfo", "userCityID", MyApplication.userCityID);
				SharedPreferUnit.setPrefer(context, "userInfo", "serviceCityID", MyApplication.serviceCityID);
			} catch (JSONException e) {
				LogFile.logPrint("JsonData: 处理登录请求数据 出现异常！" + e.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Reads app_version, app_name and logstring; on a missing key or bad JSON, the fields set so
	 * far remain and the rest keep their defaults.
	 */
	public static VersionMsg getVersionMsg(String data) {
		VersionMsg versionMsg = new VersionMsg();
		if (!StringUnit.isNullOrEmpty(data)) {
			try {
				JSONObject jsonobj = new JSONObject(data);
				versionMsg.setVersionCode(StringUnit.toInt(jsonobj.getString("app_version")));
				versionMsg.setVersionName(jsonobj.getString("app_name"));
				versionMsg.setUpdateLog(jsonobj.getString("logstring"));
				// The download URL is always blanked here, whatever the reply holds.
				versionMsg.setDownloadUrl("");
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return versionMsg;
	}

	/**
	 * 对象转化为实体
	 * 
	 * @param obj
	 *            要填充的对象
	 * @param json
	 *            json类型数据
	 * @return
	 */
	public static Object convertJsonToModel(Object obj, JSONObject json) {
		// Fills obj in place and returns the same reference; a null obj returns null without
		// touching json.
		if (obj == null) {
			obj = null;
		} else {
			// Uses only fields declared on the object's own class, matched to JSON keys by exact
			// field name.
			Field[] field = obj.getClass().getDeclaredFields();
			String modelName = obj.getClass().getName();
			for (int i = 0; i < field.length; i++) {
				Class<?> type = field[i].getType();
				// Type names are lowercased for comparison, so String becomes "java.lang.string"
				// and primitives stay as "int", "long" and so on.
				String fieldType = type.getName().toLowerCase();
				String name = field[i].getName();
				// serialVersionUID is skipped, since it is a static constant and not data.
				if(name.equals("serialVersionUID"))
				{
					continue;
				}
				if (json.has(name)) {
					Object o = null;
					try {

						String str = json.getString(name);

						// A non-empty value is converted by field type; an empty value, such as
						// one turned into "" by getMsg, gets a type default instead.
						if (!StringUnit.isNullOrEmpty(str)) {
							if (fieldType.equals("java.lang.string") || fieldType.equals("string")) {
								o = json.getString(name);
							} else if (fieldType.equals("java.lang.long") || fieldType.equals("long")) {
								o = json.getLong(name);
							} else if (fieldType.equals("java.lang.int") || fieldType.equals("int")) {
								// int fields accept boolean text: "true" or "TRUE" sets 1, "false"
								// sets 0, and any other text must parse as an int.
								if (str.toLowerCase().equals("true")) {
									o = 1;
								} else if (str.toLowerCase().equals("false")) {
									o = 0;
								} else {
									o = json.getInt(name);
								}
							} else if (fieldType.equals("java.lang.double") || fieldType.equals("double")) {
								o = json.getDouble(name);
							} else if (fieldType.equals("java.lang.boolean") || fieldType.equals("boolean")) {
								o = json.getBoolean(name);
							} else if (fieldType.equals("java.lang.float") || fieldType.equals("float")) {
								// float goes through Float.parseFloat on the string, unlike the
								// other numeric types, which use the JSONObject getters.
								o = Float.parseFloat(json.getString(name));
							} else {
								// Any other field type receives the raw JSON value, such as a
								// nested JSONObject, and the set fails if the types do not match.
								o = json.get(name);
							}
						} else {
							if (fieldType.equals("java.lang.string") || fieldType.equals("string")) {
								o = "";
							} else if (fieldType.equals("java.lang.long") || fieldType.equals("long")
									|| fieldType.equals("java.lang.int") || fieldType.equals("int")
									|| fieldType.equals("java.lang.double") || fieldType.equals("double")
									|| fieldType.equals("java.lang.float") || fieldType.equals("float")) {
								// Empty numeric values become the Integer 0 for long, int, double
								// and float alike.
								o = 0;
							} else if (fieldType.equals("java.lang.boolean") || fieldType.equals("boolean")) {
								o = false;
							}
						}
						// When o stays null, for example an empty value on a type with no default,
						// the field keeps its current value.
						if (o != null) {
							// Accessibility is opened only for the set and restored afterward, so
							// private fields can be filled.
							boolean accessible = field[i].isAccessible();
							field[i].setAccessible(true);
							field[i].set(obj, o);
							field[i].setAccessible(accessible);
						}
					} catch (Exception e) {
						// A failure on one field is logged with its type, name and JSON value, and
						// the loop moves on to the next field.
						try {
							LogFile.logPrint("----Exception " + type.getName() + " " + name + " = "
									+ json.get(name).toString() + "  " + e.toString());
						} catch (JSONException e1) {
							e1.getStackTrace();
						}
					}
				} else {
					// Fields with no matching JSON key are logged and left unchanged.
					LogFile.logPrint("----Not has " + modelName + "：" + name + " \t\t" + type.getName());
				}
			}
		}
		return obj;
	}

	/**
	 * 获取消息列表 convert json array data to Model
	 * 
	 * @param data
	 * @param context
	 * @return
	 */
	public static ArrayList<MessageModel> getMessageModels(Context context, String data) {
		// Each element of the JSON array becomes one model filled by convertJsonToModel. If
		// element 3 is not an object, the throw ends the loop and the two models already built are
		// returned.
		ArrayList<MessageModel> modelList = new ArrayList<MessageModel>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					MessageModel model = new MessageModel();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(model, json);
					modelList.add(model);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return modelList;
	}

	/**
	 * Same array-to-model pattern as getMessageModels, producing OrderInfo items; bad JSON yields
	 * an empty or partial list.
	 */
	public static ArrayList<OrderInfo> getOrderTaskInfos(Context context, String data) {
		ArrayList<OrderInfo> orderInfos = new ArrayList<OrderInfo>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					OrderInfo orderInfo = new OrderInfo();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(orderInfo, json);

					orderInfos.add(orderInfo);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return orderInfos;
	}

	/**
	 * Builds CUQuoteInfo items the same way; the context argument is not used.
	 */
	public static ArrayList<CUQuoteInfo> getQuoteInfos(Context context, String data) {
		ArrayList<CUQuoteInfo> orderInfos = new ArrayList<CUQuoteInfo>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					CUQuoteInfo orderInfo = new CUQuoteInfo();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(orderInfo, json);

					orderInfos.add(orderInfo);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return orderInfos;
	}

	/**
	 * Builds CUMasterInfo items by reflection; elements missing keys still produce models with
	 * those fields unset.
	 */
	public static ArrayList<CUMasterInfo> getMasterInfos(Context context, String data) {
		ArrayList<CUMasterInfo> orderInfos = new ArrayList<CUMasterInfo>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					CUMasterInfo orderInfo = new CUMasterInfo();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(orderInfo, json);

					orderInfos.add(orderInfo);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return orderInfos;
	}

	/**
	 * Builds CUAmountLogInfo items, stopping at the first element that fails to parse.
	 */
	public static ArrayList<CUAmountLogInfo> getAmountInfos(Context context, String data) {
		ArrayList<CUAmountLogInfo> orderInfos = new ArrayList<CUAmountLogInfo>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					CUAmountLogInfo orderInfo = new CUAmountLogInfo();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(orderInfo, json);

					orderInfos.add(orderInfo);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return orderInfos;
	}

	/**
	 * Builds CUOrderAmountLogModel items with the shared reflective fill.
	 */
	public static ArrayList<CUOrderAmountLogModel> getOrderAmountModels(Context context, String data) {
		ArrayList<CUOrderAmountLogModel> orderInfos = new ArrayList<CUOrderAmountLogModel>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					CUOrderAmountLogModel orderInfo = new CUOrderAmountLogModel();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(orderInfo, json);

					orderInfos.add(orderInfo);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return orderInfos;
	}

	/**
	 * Builds CUAmountGetInfo items with the shared reflective fill.
	 */
	public static ArrayList<CUAmountGetInfo> getAmountGetModels(Context context, String data) {
		ArrayList<CUAmountGetInfo> orderInfos = new ArrayList<CUAmountGetInfo>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					CUAmountGetInfo orderInfo = new CUAmountGetInfo();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(orderInfo, json);

					orderInfos.add(orderInfo);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return orderInfos;
	}

	/**
	 * Builds PayAccountInfo items from a JSON array of account objects.
	 */
	public static ArrayList<PayAccountInfo> getAmountBank(Context context, String data) {
		ArrayList<PayAccountInfo> orderInfos = new ArrayList<PayAccountInfo>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					PayAccountInfo orderInfo = new PayAccountInfo();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(orderInfo, json);

					orderInfos.add(orderInfo);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return orderInfos;
	}

	/**
	 * Builds OrderModel items; a single-element array gives a one-item list.
	 */
	public static ArrayList<OrderModel> getOrderSingleInfos(Context context, String data) {
		ArrayList<OrderModel> orderInfos = new ArrayList<OrderModel>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					OrderModel orderInfo = new OrderModel();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(orderInfo, json);

					orderInfos.add(orderInfo);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return orderInfos;
	}

	/**
	 * Builds OrderPriceModel items; non-JSON exceptions print a stack trace, while JSON errors are
	 * silent.
	 */
	public static ArrayList<OrderPriceModel> getOrderPriceModels(Context context, String data) {
		ArrayList<OrderPriceModel> models = new ArrayList<OrderPriceModel>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					OrderPriceModel model = new OrderPriceModel();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(model, json);
					models.add(model);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return models;
	}

	/**
	 * Builds CommentModel items, returning the items parsed before any failure.
	 */
	public static ArrayList<CommentModel> getComments(Context context, String data) {
		ArrayList<CommentModel> orderInfos = new ArrayList<CommentModel>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					CommentModel orderInfo = new CommentModel();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(orderInfo, json);

					orderInfos.add(orderInfo);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
			}
		}
		return orderInfos;
	}

	@Deprecated
	public static ArrayList<UserCapital> getCapital(Context context, String data) {
		ArrayList<UserCapital> orderInfos = new ArrayList<UserCapital>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					UserCapital orderInfo = new UserCapital();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(orderInfo, json);

					orderInfos.add(orderInfo);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return orderInfos;
	}

	/**
	 * Builds NoticeInfo items; the list is empty when data is null or empty.
	 */
	public static ArrayList<NoticeInfo> getMessage(Context context, String data) {
		ArrayList<NoticeInfo> infoList = new ArrayList<NoticeInfo>();
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONArray jsonobj;
			try {
				jsonobj = new JSONArray(data);
				for (int j = 0; j < jsonobj.length(); j++) {
					NoticeInfo noticeInfo = new NoticeInfo();
					JSONObject json = jsonobj.getJSONObject(j);

					convertJsonToModel(noticeInfo, json);

					infoList.add(noticeInfo);
				}
			} catch (JSONException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return infoList;
	}

	/**
	 * Set while a lookup runs, so a call arriving before it finishes returns at once instead of
	 * starting a second request.
	 */
	static boolean isGetCity = false;

	public static void getCity(MyApplication application, Double lat, Double lng) {
		// A lookup is needed only when a reread was requested, the district is unknown or no city
		// id is set.
		boolean needCity = (MyApplication.reReadCity || StringUnit.isNullOrEmpty(MyApplication.district)
				|| MyApplication.cityID <= 0);
		if (!(needCity) || isGetCity)
			return;

		isGetCity = true;

		String url = "http://api.map.baidu.com/geocoder?location=" + lat + "," + lng + "&output=json";

		// The reply is read as result.addressComponent, whose province, city, district and street
		// are copied to MyApplication before any id matching.
		String result = NetWork.get(url);
		LocationInfo locationInfo = new LocationInfo();

		if (!StringUnit.isNullOrEmpty(result)) {
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(result);
				String mapInfo = jsonobj.getString("result");
				jsonobj = new JSONObject(mapInfo);

				locationInfo.setAddress(StringUnit.getAddress(jsonobj.getString("formatted_address")));
				String addressComponent = jsonobj.getString("addressComponent");
				jsonobj = new JSONObject(addressComponent);
				MyApplication.province = jsonobj.getString("province");
				MyApplication.city = jsonobj.getString("city");
				MyApplication.district = jsonobj.getString("district");
				MyApplication.street = jsonobj.getString("street");

				int provinceCity = 0;
				String cityName = "";

				// city.xml is loaded from the classpath and searched by province and city name.
				InputStream is = (application.getClass().getClassLoader().getResourceAsStream("city.xml"));
				if (!StringUnit.isEmpty(MyApplication.province) && !StringUnit.isEmpty(MyApplication.city)) {
					City city = PullCitys.getAllCounty(is, MyApplication.province, MyApplication.city);

					if (city != null) {
						provinceCity = city.getId();
						cityName = city.getName();
						// cityID first takes the city's id, then the id of the county whose name
						// equals the district, if one matches; provinceCity keeps the city-level
						// id.
						MyApplication.cityID = city.getId();
						if (city.getCountys() != null) {
							for (County it : city.getCountys()) {
								if (it.getName().equals(MyApplication.district)) {
									MyApplication.cityID = it.getId();
									break;
								}
							}
						}
					}
				}

				// Fills userCityID only when it is unset (zero or below) and serviceCityID only
				// when negative, so values from login are kept.
				if (MyApplication.cityID > 0) {
					if (MyApplication.userCityID <= 0) {
						MyApplication.userCityID = MyApplication.cityID;
					}
					if (MyApplication.serviceCityID < 0) {
						MyApplication.serviceCityID = provinceCity;
						MyApplication.serviceCityName = cityName;
					}
				}

				// reReadCity is cleared only after a full parse, so an empty or failed reply
				// leaves it set for the next call.
				MyApplication.reReadCity = false;
			} catch (JSONException e) {
				// A failure resets the flag so that a later call can try again.
				isGetCity = false;
				return;
			} catch (Exception e) {
				e.printStackTrace();
				isGetCity = false;
				return;
			}
		}
		// Also reached when the reply is empty, releasing the guard without changing any location
		// fields.
		isGetCity = false;
	}

	/***
	 * Get contact
	 * 
	 * @param context
	 * @param data
	 */
	public static void getContact(Context context, String data) {

		// Expects an array of objects, each mapping contact id to display name; the offline prefix
		// is stripped from names.
		try {
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				@SuppressWarnings("unchecked")
				Iterator<String> iter = jsonObject.keys();
				while (iter.hasNext()) {
					String id = iter.next();
					String name = jsonObject.getString(id).replace("[离线]_", "");
					// Only ids not yet stored are saved, so a known contact's name is never
					// updated here; a throw stops the loop but keeps rows saved before it.
					if (DBOperation.isContact(context, id) == false) {
						DBOperation.saveContact(context, name, id);
					}
				}
			}
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * Get contact
	 * 
	 * @param context
	 * @param data
	 */
	public static void getScoketContact(Context context, String data) {

		// Same id-to-name handling as getContact, but for one JSON object instead of an array.
		try {
			JSONObject jsonObject = new JSONObject(data);

			@SuppressWarnings("unchecked")
			Iterator<String> iter = jsonObject.keys();
			while (iter.hasNext()) {
				String id = iter.next();
				String name = jsonObject.getString(id).replace("[离线]_", "");
				if (DBOperation.isContact(context, id) == false) {
					DBOperation.saveContact(context, name, id);
				}
			}
		} catch (JSONException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returned by getSelectContact when parsing fails.
	 */
	private static ArrayList<ContactInfo> arrayList;

	/***
	 * Get contact
	 * 
	 * @param context
	 * @param data
	 */
	public static ArrayList<ContactInfo> getSelectContact(Context context, String data, String uid) {
		ArrayList<ContactInfo> list;
		try {
			// Each key of the object is a contact id with its name as the value; the id equal to
			// uid, the current user, is left out.
			JSONObject jsonObject = new JSONObject(data);

			list = new ArrayList<ContactInfo>();
			@SuppressWarnings("unchecked")
			Iterator<String> iter = jsonObject.keys();
			while (iter.hasNext()) {
				ContactInfo contactInfo = new ContactInfo();
				String id = iter.next();
				String name = jsonObject.getString(id).replace("[离线]_", "");
				if (!uid.equals(id)) {
					contactInfo.setId(id);
					contactInfo.setName(name);
					list.add(contactInfo);
				}
			}
		} catch (JSONException e) {
			// On failure the shared arrayList field is returned instead of a new list.
			list = arrayList;
		} catch (Exception e) {
			e.printStackTrace();
			list = arrayList;
		}
		return list;
	}

	public static UserLocation getUserLocation(String data) {
		UserLocation userLocation = new UserLocation();
		// null data returns null; unparseable data returns a UserLocation with default or partly
		// set fields.
		if (data == null) {
			userLocation = null;
		} else {
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(data);

				userLocation.setThisAddress(StringUnit.getAddress(jsonobj.getString("thisAddress"))); // thisAddress
				if (!StringUnit.isEmpty(jsonobj.getString("thisLat"))) {
					userLocation.setThisLat(StringUnit.toDouble(jsonobj.getString("thisLat")));
				} // thisLat
				if (!StringUnit.isEmpty(jsonobj.getString("thisLng"))) {
					userLocation.setThisLng(StringUnit.toDouble(jsonobj.getString("thisLng")));
				} // thisLng
				userLocation.setState(StringUnit.toInt(jsonobj.getString("busyStatus"))); // busyStatus
				userLocation.setWorkAddress(StringUnit.getAddress(jsonobj.getString("workAddress"))); // workAddress
				// lat and lng also go to the "this" coordinates, so when non-empty they overwrite
				// thisLat and thisLng read above; with thisLat 30.1 and lat 30.5, the result holds
				// 30.5.
				if (!StringUnit.isEmpty(jsonobj.getString("lat"))) {
					userLocation.setThisLat(StringUnit.toDouble(jsonobj.getString("lat")));
				} // lat
				if (!StringUnit.isEmpty(jsonobj.getString("lng"))) {
					userLocation.setThisLng(StringUnit.toDouble(jsonobj.getString("lng")));
				}
				// lng
				userLocation.setGravaterUrl(jsonobj.getString("photoLogo")); // photoLogo
				userLocation.setWorkRange(jsonobj.getString("workRange")); // workRange
				// haveCars text is turned into a boolean by StringUnit.toBool.
				userLocation.setIshaved(StringUnit.toBool(jsonobj.getString("haveCars")));
				userLocation.setServiceType(jsonobj.getString("serviceType")); // serviceType
			} catch (JSONException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return userLocation;
	}

	public static void saveClass(String data, Context context) {
		if (!StringUnit.isNullOrEmpty(data)) {
			JSONObject jsonobj;
			try {
				// Both category tables are cleared before the data is parsed, so a reply missing
				// bclass or sclass leaves them empty.
				DBOperation.deleteCates(context);
				DBOperation.deleteSubCates(context);
				jsonobj = new JSONObject(data);
				String pclass = jsonobj.getString("bclass");
				String sclass = jsonobj.getString("sclass");

				JSONArray jsonArray = new JSONArray(pclass);
				JSONArray subJsonArray = new JSONArray(sclass);

				// Top-level categories come from bclass and sub-categories from sclass, each saved
				// with its name and numeric id.
				for (int i = 0; i < jsonArray.length(); i++) {
					DBOperation.saveCates(context, jsonArray.getJSONObject(i).getString("classCName"),
							StringUnit.toInt(jsonArray.getJSONObject(i).getString("id")));
				}
				for (int i = 0; i < subJsonArray.length(); i++) {
					DBOperation.saveSubCates(context, subJsonArray.getJSONObject(i).getString("classCName"),
							StringUnit.toInt(subJsonArray.getJSONObject(i).getString("id")));
				}
			} catch (JSONException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
