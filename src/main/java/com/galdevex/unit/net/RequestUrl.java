/*
 * Builds and sends every HTTP request the app makes to its back end and turns each reply into a
 * DataInfo. Each method fills a LinkedHashMap whose first entry maps an endpoint path ending in
 * "?action" to an action name. Shared entries follow: the client version, a random "r" value, then
 * the call's own fields. The map goes to NetWork.postURL or NetWork.upFile. A reply of exactly
 * "Error" becomes a failure DataInfo with state 0; any other reply is parsed by JsonData.getMsg.
 * The static version string is shared by all calls and resolved lazily from the installed package
 * on first use.
 */
package com.galdevex.unit.net;

import android.content.Context;

import com.galdevex.bean.DataInfo;
import com.galdevex.ui.R;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.SharedPreferUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.queryTime;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class RequestUrl {

	/**
	 * Holds "9999" until a real version is found. Each method that sends a version first checks
	 * for "9999" and, if so, asks StringUnit.getVersionCN and keeps element 0. If that element is
	 * null or empty the value stays "9999", so the lookup is tried again on the next call.
	 */
	public static String version = "9999";

	 /**
	  * Endpoint paths used as the first map key. Each ends in "?action", and the action name is
	  * stored as that key's value.
	  */
	 public static String
	 headAll="/telserver/telhandler.ashx?action";
	 public static String
	 headAllpt="/telserver/TelHandlerPartial.ashx?action";
	 public static String
	 headServer="/telserver/TelHandlerService.ashx?action";

	 public static String
	 headHssOrder="/manage/service.ashx?action";

	 public static String
	 headUser="/telserver/TelUserHandler.ashx?action";
	
	 static String
	 headMsg="/userserver/msghandler.ashx?action";
	
	 /**
	  * Request parameter names shared by the login and common calls; random is the key for the
	  * per-request Math.random() value.
	  */
	 static String
	 username="userName";
	 static String
	 passwrod="userPwd";
	 static String
	 telphone="tel";
	 static String
	 random="r";


	/*
	 * *****************************************基础方法*****************************
	 * ***
	 */

	/**
	 * 普通访问
	 * 
	 * @param context
	 * @param url
	 * @param _type
	 * @param values
	 * @param errSendNumber
	 * @return
	 */
	public static DataInfo common(Context context, String url,
			String _type, String[] values,int errSendNumber) {
		// Holds the network-failure result. On any other reply it is replaced by the object
		// JsonData.getMsg returns.
		DataInfo data = new DataInfo();
		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		// LinkedHashMap keeps insertion order, so the endpoint/action entry stays first and the
		// other parameters follow in the order they are put.
		param.put(url,_type);
		if (version.equals("9999")) {
			String[] versions = StringUnit.getVersionCN(context);
			version = StringUnit.isNullOrEmpty(versions[0]) ? "9999"
					: versions[0];
		}
		param.put("version", version);
		// A fresh double from Math.random() is sent under "r" on each call.
		param.put(random, Math.random());

		if (values != null) {
			if (values.length != 0) {
				// Values are read as key, value, key, value. An odd-length array adds no pairs at
				// all, and neither does null or empty. Null keys or values become "", and newlines
				// in values become spaces. For example {"id","7","note","a\nb"} adds id=7 and
				// note="a b".
				if (values.length % 2 == 0) {
					for (int i = 0; i < values.length; i += 2) {
						String k = values[i] == null ? "" : values[i];
						String v = values[i + 1] == null ? "" : values[i + 1];
						v = v.replace("\n", " ");
						param.put(k, v);
					}
				}
			}
		}
		// The literal string "Error" from NetWork marks a failed request. errSendNumber is only
		// forwarded to JsonData.getMsg.
		String result = NetWork.postURL(param, false, true);
		if (result.equals("Error")) {
			data.setMessage("网络连接失败,请稍候重试!");
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, errSendNumber);
		}
		return data;
	}
	
	/**
	 * 普通访问
	 * 
	 * @param context
	 * @param _type
	 * @param values
	 * @return
	 */
	public static DataInfo common(Context context,
			String _type, String[] values) {
		// Shortcut to the headAll endpoint with errSendNumber 0.
		return  common(context, headAll, _type, values, 0);
	}
	
	/**
	 * 普通访问
	 * 
	 * @param context
	 * @param _type
	 * @param values
	 * @return
	 */
	@Deprecated
	public static DataInfo common_user(Context context,
			String _type, String[] values) {
		// Same as the three-argument common but against the headUser endpoint.
		return  common(context, headUser, _type, values, 0);
	}

	/**
	 * 登录
	 * 
	 * @param context
	 * @param account
	 * @param pwd
	 * @param type
	 * @return
	 */
	public static DataInfo login(Context context, String account, String pwd,
			int type) {
		queryTime.stepEventTime("进入登录："+account);
		DataInfo data = new DataInfo();
		// With an empty account or password, stored third-party tokens are tried. The QQ pair
		// comes first, then the WX pair, and each needs both its openID and its token non-empty.
		// Otherwise only the message is set and nothing is sent.
		if (StringUnit.isNullOrEmpty(account)
				|| StringUnit.isNullOrEmpty(pwd)) {
			if (!StringUnit.isNullOrEmpty(MyApplication.qqOpenID)
					&& !StringUnit.isNullOrEmpty(MyApplication.qqTokenID)) {
				queryTime.stepEventTime("使用QQ登录："+MyApplication.qqOpenID);
				return loginQQ(context, account, MyApplication.qqOpenID,
						MyApplication.qqTokenID, type);
			} else if (!StringUnit.isNullOrEmpty(MyApplication.wxOpenID)
					&& !StringUnit.isNullOrEmpty(MyApplication.wxTokenID)) {
				return loginWX(context, account, MyApplication.wxOpenID,
						MyApplication.wxTokenID, type);
			} else {
				data.setMessage("用户名或密码为空");
				return data;
			}
		}

		// The value from StringUnit.getIMEI is sent as "telKey".
		String id = StringUnit.getIMEI(context);

		if (version.equals("9999")) {
			String[] versions = StringUnit.getVersionCN(context);
			version = StringUnit.isNullOrEmpty(versions[0]) ? "9999"
					: versions[0];
		}

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put(headAll,"loginanddata");
		param.put("version", version);

		param.put(username, account);
		param.put(passwrod, pwd);

		param.put("telKey", id);
		param.put("package", "galdevex");
		param.put("login_type", "galdevex_android_app");

		param.put(random, Math.random());
		
		// Login posts with flags (true, false), the reverse of common's (false, true).
		String result = NetWork.postURL(param, true, false);

		queryTime.stepEventTime("服务器返回登录数据");
		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
			// Only state 1 counts as success. Then LOGINTYPE is set, JsonData.getLoginMsg receives
			// the account and password, and the class list is fetched via getClass(context), which
			// goes through common.
			if (data.getState() == 1) {
				MyApplication.LOGINTYPE = true;
				queryTime.stepEventTime("数据处理开始");
				JsonData.getLoginMsg(data.getData(), context, account,
						pwd, type);
				queryTime.stepEventTime("数据处理结束");
				queryTime.stepEventTime("读类别开始");
				RequestUrl.getClass(context);
				queryTime.stepEventTime("读类别结束");
			}
		}
		return data;
	}

	/**
	 * QQ登录
	 * 
	 * @param context
	 * @param account
	 * @param openID
	 * @param tokenID
	 * @param type
	 * @return
	 */
	@Deprecated
	public static DataInfo loginQQ(Context context, String account,
			String openID, String tokenID, int type) {
		String id = StringUnit.getIMEI(context);

		DataInfo data = new DataInfo();

		if (version.equals("9999")) {
			String[] versions = StringUnit.getVersionCN(context);
			version = StringUnit.isNullOrEmpty(versions[0]) ? "9999"
					: versions[0];
		}

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();

		// Uses action "login" instead of "loginanddata".
		param.put(headAll,"login");
		param.put("version", version);
		
		param.put("telKey", id);
		param.put("package", "galdevex");
		param.put("login_type", "galdevex_android_qq_app");

		param.put(random, Math.random());
		
		// Both tokens travel inside one JSON object string under "data". The values are inserted
		// by String.format without escaping.
		String paramData = String
				.format("{\"app_qq_openid\":\"%s\",\"app_qq_accesstoken\":\"%s\"}",
						openID, tokenID);

		param.put("data", paramData);

		String result = NetWork.postURL(param, true, false);

		queryTime.stepEventTime("服务器返回登录数据");
		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
			if (data.getState() == 1) {
				MyApplication.LOGINTYPE = true;
				queryTime.stepEventTime("数据处理开始");
				// MyApplication.qqautopwd is passed where a password would be, since no password
				// was given.
				JsonData.getLoginMsg(data.getData(), context, account,
						MyApplication.qqautopwd, type);
				queryTime.stepEventTime("数据处理结束");
				queryTime.stepEventTime("读类别开始");
				RequestUrl.getClass(context);
				queryTime.stepEventTime("读类别结束");
			}
		}
		// loginQQ and loginWX end with queryTime.outInput(), which login does not call itself
		// except through these two.
		queryTime.outInput();
		return data;
	}

	/**
	 * 微信登录
	 * 
	 * @param context
	 * @param account
	 * @param openID
	 * @param tokenID
	 * @param type
	 * @return
	 */
	public static DataInfo loginWX(Context context, String account,
			String openID, String tokenID, int type) {
		String id = StringUnit.getIMEI(context);

		DataInfo data = new DataInfo();
		if (version.equals("9999")) {
			String[] versions = StringUnit.getVersionCN(context);
			version = StringUnit.isNullOrEmpty(versions[0]) ? "9999"
					: versions[0];
		}

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();

		param.put(headAll,"loginanddata");
		param.put("version", version);

		// The WX tokens and the union id from MyApplication are sent as separate fields, not as a
		// JSON string.
		param.put("app_wx_openid", openID);
		param.put("app_wx_accesstoken", tokenID);
		param.put("app_wx_unionid", MyApplication.wxUnionid);

		param.put("telKey", id);
		param.put("package", "galdevex");
		param.put("login_type", "galdevex_android_wx_app");

		param.put(random, Math.random());
		String result = NetWork.postURL(param, true, false);

		queryTime.stepEventTime("服务器返回登录数据");
		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
			if (data.getState() == 1) {
				MyApplication.LOGINTYPE = true;
				queryTime.stepEventTime("数据处理开始");
				// Like loginQQ, hands MyApplication.qqautopwd to getLoginMsg as the password.
				JsonData.getLoginMsg(data.getData(), context, account,
						MyApplication.qqautopwd, type);
				queryTime.stepEventTime("数据处理结束");
				queryTime.stepEventTime("读类别开始");
				RequestUrl.getClass(context);
				queryTime.stepEventTime("读类别结束");
			}
		}
		queryTime.outInput();
		return data;
	}

	/*
	 * *****************************************业务方法*****************************
	 * ***
	 */

	/**
	 * 上传头像
	 * 
	 * @param context
	 * @param uploadFile
	 * @param values
	 * @return
	 */
	public static DataInfo upPhotos(Context context, File uploadFile,
			String[] values) {
		DataInfo data = new DataInfo();

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put(headAll,"UpPhoto");
		if (version.equals("9999")) {
			String[] versions = StringUnit.getVersionCN(context);
			version = StringUnit.isNullOrEmpty(versions[0]) ? "9999"
					: versions[0];
		}
		param.put("version", version);
		param.put(random, Math.random());
		if (values != null) {
			// Pairs are handled as in common, except an empty array is not singled out; zero is
			// even, so it simply adds nothing. The request goes through NetWork.upFile with the
			// file.
			if (values.length % 2 == 0) {
				for (int i = 0; i < values.length; i += 2) {
					String k = values[i] == null ? "" : values[i];
					String v = values[i + 1] == null ? "" : values[i + 1];
					v = v.replace("\n", " ");
					param.put(k, v);
				}
			}
		}
		String result = NetWork.upFile(uploadFile, param, false);

		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
		}
		return data;
	}

	/**
	 * 上传照片
	 * 
	 * @param context
	 * @param uploadFile
	 * @param values
	 * @return
	 */
	public static DataInfo upImages(Context context, File uploadFile,
			String[] values) {
		DataInfo data = new DataInfo();

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put(headAll,"upload");
		if (version.equals("9999")) {
			String[] versions = StringUnit.getVersionCN(context);
			version = StringUnit.isNullOrEmpty(versions[0]) ? "9999"
					: versions[0];
		}
		param.put("version", version);
		param.put(random, Math.random());

		// Pairs are packed into one JSON object under "data" instead of separate fields. In each
		// value, newlines become spaces, then backslashes are doubled, then quotes get a
		// backslash. Backslashes are doubled before quotes are escaped so the added backslashes
		// are not doubled again. Keys are not escaped. For example {"t","x\ny","n","a\"b"} gives
		// {"t":"x y","n":"a\"b"}, and an even-length empty array gives "{}".
		if (values != null) {
			if (values.length % 2 == 0) {
				String str = "";
				for (int i = 0; i < values.length; i += 2) {
					String k = values[i] == null ? "" : values[i];
					String v = values[i + 1] == null ? "" : values[i + 1];
					if (!StringUnit.isNullOrEmpty(str)) {
						str += ",";
					}
					v = v.replace("\n", " ").replace("\\", "\\\\").replace("\"", "\\\"");
					str += String.format("\"%s\":\"%s\"", k, v);
				}
				str = "{" + str + "}";
				param.put("data", str);
			}
		}
		String result = NetWork.upFile(uploadFile, param, false);
		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
		}
		return data;
	}

	/**
	 * 记录日志
	 * 
	 * @param context
	 * @param uploadFile
	 * @param isNewThread
	 * @return
	 */
	public static DataInfo upLogFileLocalhost(Context context,
			File uploadFile, boolean isNewThread) {
		DataInfo data = new DataInfo();

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		// Sent to the headAllpt endpoint with action "uplog".
		param.put(headAllpt,"uplog");
		param.put(random, Math.random());
		try {
			String userID = MyApplication.userId;
			String userName = MyApplication.account;

			// Falls back to the "userInfo" shared preferences when the in-memory values are empty.
			// The numeric user id defaults to 0 and is turned into the string "0" by
			// concatenation.
			if (StringUnit.isNullOrEmpty(userID)) {
				userID = "" + SharedPreferUnit.getPrefer(context, "userInfo",
						"userID", 0);
			}
			if (StringUnit.isNullOrEmpty(userName)) {
				userName = SharedPreferUnit.getPrefer(context, "userInfo",
						"userName");
			}

			param.put("userID", userID);
			param.put("userName", userName);
			param.put("package", "galdevex");
			if (version.equals("9999")) {
				String[] versions = StringUnit.getVersionCN(context);
				version = StringUnit.isNullOrEmpty(versions[0]) ? "9999"
						: versions[0];
			}
			param.put("version", version);
		} catch (Exception e) {
		}
		String result = NetWork.upFile(uploadFile,
				param, isNewThread);

		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
		}
		return data;
	}

	/**
	 * 认证
	 * 
	 * @param context
	 * @param cardId
	 * @param trueName
	 * @param uploadFile
	 * @return
	 */
	public static DataInfo identity(Context context, String cardId,
			String trueName, ArrayList<File> uploadFile) {
		DataInfo data = new DataInfo();

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put(headAll,"UpTrueName");
		param.put("cardId", cardId);
		param.put("trueName", trueName);
		param.put(random, Math.random());

		// Uses the upFile overload that takes a list of files. No version is sent.
		String result = NetWork.upFile(uploadFile, param, false);
		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
		}
		return data;
	}

	/**
	 * 更新状态
	 * 
	 * @param context
	 * @param status
	 * @return
	 */
	public static DataInfo updateStatus(Context context, int status) {
		DataInfo data = new DataInfo();

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put(headAll,"updateBusyStatus");
		param.put("busystatus", status);
		param.put(random, Math.random());

		// Uses the two-argument postURL and sends no version.
		String result = NetWork.postURL(param, false);
		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
		}
		return data;
	}

	/**
	 * 上报经纬度
	 * 
	 * @param context
	 * @param lnglat
	 * @param address
	 * @return
	 */
	@Deprecated
	public static DataInfo updateLocation(Context context, String lnglat, String address) {
		DataInfo data = new DataInfo();

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put(headAll,"setLocation");
		param.put("lnglat", lnglat);
		param.put("Address", address);
		// The city comes from MyApplication.cityID, not from the arguments.
		param.put("cityID", MyApplication.cityID);
		param.put(random, Math.random());
		String result = NetWork.postURL(param, false);


		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
		}
		return data;
	}

	/**
	 * 访问类别
	 * 
	 * @param context
	 * @return
	 */
	public static DataInfo getClass(Context context) {
		// This static method takes a Context, so it overloads rather than replaces
		// Object.getClass(). On state 1 the class list is stored via JsonData.saveClass.
		DataInfo data = common(context, "getclass", null);
		if (data.getState() == 1)
			JsonData.saveClass(data.getData(), context);
		return data;
	}

	/**
	 * 获取任务列表
	 * 
	 * @param context
	 * @param pageindex
	 * @param pagesize
	 * @param keywords
	 * @return
	 */
	public static DataInfo getKeyNeeds(Context context, int pageindex,
			int pagesize, String keywords) {
		DataInfo data = new DataInfo();

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put(headAll,"getTaskList");
		// Page index and size go as given. The keywords string is put even when null.
		param.put("pageindex", pageindex);
		param.put("pagesize", pagesize);
		param.put("keywords", keywords);
		param.put(random, Math.random());

		String result = NetWork.postURL(param, false);

		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
		}
		return data;
	}

	/**
	 * 添加收藏
	 * 
	 * @param context
	 * @param newsId
	 * @param newsTitle
	 * @param userId
	 * @return
	 */
	public static DataInfo addCollect(Context context, int newsId,
			String newsTitle, String userId) {
		DataInfo data = new DataInfo();

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put(headAll,"AddFav");
		param.put("id", newsId);
		param.put("title", newsTitle);
		param.put("userID", userId);
		param.put(random, Math.random());

		String result = NetWork.postURL(param, false);
		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
		}
		return data;
	}

	/**
	 * 获取账户信息
	 * 
	 * @param context
	 * @param name
	 * @param pwd
	 * @param type
	 * @return
	 */
	public static DataInfo getUpdateInfo(Context context, String name,
			String pwd, int type) {
		DataInfo data = new DataInfo();

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		// Only the action is sent. name, pwd and type are not posted; they are passed to
		// JsonData.getLoginMsg when state is 1.
		param.put(headAll,"getuserinfo");

		String result = NetWork.postURL(param, false);
		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
			if (data.getState() == 1) {
				JsonData.getLoginMsg(data.getData(), context, name, pwd,
						type);
			}
		}
		return data;
	}

	/************* 好省生活 **************/

	/**
	 * 上传图片
	 * 
	 * @param context
	 * @param uploadFile
	 * @param path
	 * @param isNewThread
	 * @param id
	 * @param aid
	 * @return
	 */
	public static DataInfo upHssPicture(Context context, File uploadFile,
			String path, boolean isNewThread, int id, int aid) {
		DataInfo data = new DataInfo();

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		// Goes to the headServer endpoint. aid is always sent, but id only when non-zero.
		param.put(headServer,"UpPhoto");
		param.put("act", path);
		param.put("aid", aid);
		if (id != 0) {
			param.put("id", id);
		}
		param.put(random, Math.random());
		String result = NetWork.upFile(uploadFile,
				param, isNewThread);

		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
		}
		return data;
	}

	/**
	 * Uploads one file under action "UpPhoto" to headAll. path is sent as "act", and the user id
	 * only when it is non-zero.
	 */
	public static DataInfo upPicture(Context context, File uploadFile,
			String path, boolean isNewThread, int UserID) {
		DataInfo data = new DataInfo();

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put(headAll,"UpPhoto");
		param.put("act", path);
		if (UserID != 0) {
			param.put("id", UserID);
		}
		param.put(random, Math.random());
		String result = NetWork.upFile(uploadFile,
				param, isNewThread);

		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
		}
		return data;
	}

	/**
	 * Uploads one file plus a list of extra files under action "upmedia". The call runs with the
	 * isNewThread flag true, an empty string argument and the caller's timeout in seconds.
	 */
	public static DataInfo upFile(Context context, File uploadFile,
			ArrayList<File> files, int timeoutSeconds) {
		DataInfo data = new DataInfo();

		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		param.put(headAll,"upmedia");
		param.put(random, Math.random());
		String result = NetWork.upFile(uploadFile, param,true, "", files, timeoutSeconds);

		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
		}
		return data;
	}
	/**
	 * 获取联系人列表
	 * @param context
	 * @return
	 */
	public static DataInfo getContactList(Context context) {
		DataInfo data = new DataInfo();
		
		LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
		// Uses the headMsg endpoint. Besides the action, only the random value is sent.
		param.put(headMsg,"getContact");
		param.put(random, Math.random());

		String result = NetWork.postURL(param, false);
		if (result.equals("Error")) {
			data.setMessage(context.getString(R.string.net_error));
			data.setState(0);
		} else {
			data = JsonData.getMsg(result, context, 0);
		}
		return data;
	}
}
