/*
 * Static string helpers for null-safe parsing and validation, page counts, device and package
 * information, file names and small text transforms. Most helpers treat null like an empty string
 * and return 0, false, "" or an empty array instead of throwing. The int, float and bool
 * conversions delegate to ConvertUnit.
 */
package com.galdevex.unit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具
 * 
 */
public class StringUnit {

	/**
	 * null 或 ""
	 */
	public static boolean isNullOrEmpty(String data) {
		return data == null || data.length() == 0;
	}

	/**
	 * null 或 ""
	 */
	public static boolean isEmpty(String data) {
		return isNullOrEmpty(data);
	}

	/**
	 * String to int，错误时为0（同ConvertUnit）
	 */
	public static int toInt(String data) {
		return ConvertUnit.toInt(data);
	}

	/**
	 * String to double，错误时为0
	 */
	public static double toDouble(String data) {
		double d = 0;
		// Empty input skips parsing, and a bad string such as "abc" also yields 0, while "1.5"
		// gives 1.5.
		if (!isNullOrEmpty(data)) {
			try {
				d = Double.parseDouble(data);
			} catch (Exception e) {
			}
		}
		return d;
	}

	/**
	 * String to float，错误时为0（同ConvertUnit）
	 */
	public static float toFloat(String data) {
		return ConvertUnit.toFloat(data);
	}

	/**
	 * String to boolean（同ConvertUnit）
	 */
	public static boolean toBool(String data) {
		return ConvertUnit.toBool(data);
	}

	/**
	 * 是否全为数字
	 */
	public static boolean isNumeric(String data) {
		// matches needs the whole string to be digits, so "12a" and " 12" fail.
		return !isNullOrEmpty(data) && data.matches("\\d+");
	}

	/**
	 * 是否为数字（可带负号与小数），如 "-12.5"
	 */
	public static boolean isFloatNum(String data) {
		// Both sides of the dot need digits, so "1." and ".5" are rejected.
		return !isNullOrEmpty(data) && data.matches("-?\\d+(\\.\\d+)?");
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobileNO(String data) {
		// The second digit must be 3 to 9, so "12345678901" fails.
		return !isNullOrEmpty(data) && data.matches("1[3-9]\\d{9}");
	}

	/**
	 * 身份证号：15位数字，或17位数字加数字/X
	 */
	public static boolean isIdCard(String data) {
		// matches applies to the whole string, so one alternative must cover all of it; for
		// example, 17 digits followed by X pass.
		return !isNullOrEmpty(data) && data.matches("\\d{15}|\\d{17}[\\dXx]");
	}

	/**
	 * 数组中是否有该字符串
	 */
	public static boolean contains(String[] array, String data) {
		if (array != null && data != null) {
			for (String tmp : array) {
				// Calling equals on data means null elements in the array are simply skipped.
				if (data.equals(tmp)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 总页数：总条数除以每页条数，向上取整
	 */
	public static int getSize(int total, int pageSize) {
		if (total <= 0 || pageSize <= 0) {
			return 0;
		}
		// Adding pageSize - 1 rounds up: a total of 21 with pageSize 10 gives 30 / 10 = 3 pages.
		return (total + pageSize - 1) / pageSize;
	}

	/**
	 * 版本信息：[0] versionName（发给服务器的版本），[1] versionCode，[2] 包名；取不到时为""
	 */
	public static String[] getVersionCN(Context context) {
		String[] info = { "", "", "" };
		try {
			// If this throws, all three entries stay "".
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info[0] = pi.versionName == null ? "" : pi.versionName;
			info[1] = String.valueOf(pi.versionCode);
			info[2] = pi.packageName;
		} catch (Exception e) {
		}
		return info;
	}

	/**
	 * 设备号，取不到时为""
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		String id = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
		}
		return id == null ? "" : id;
	}

	/**
	 * 本机号码（去掉+86），取不到时为""
	 */
	public static String getPhone(Context context) {
		String phone = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			phone = tm.getLine1Number();
		} catch (Exception e) {
		}
		if (phone == null) {
			return "";
		}
		// Only a leading +86 is removed; any other prefix is left as it is.
		return phone.startsWith("+86") ? phone.substring(3) : phone;
	}

	/**
	 * 进程名，找不到时为null
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				// Returns the name of the first listed process with this pid.
				if (info.pid == pid) {
					return info.processName;
				}
			}
		}
		return null;
	}

	/**
	 * 临时图片文件名，如 20150101120000123.jpg
	 */
	public static String getTempFileName() {
		// Names change every millisecond, so two calls within the same millisecond give the same
		// name.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + ".jpg";
	}

	/**
	 * 网络图片的本地缓存文件名：地址的MD5，同一地址总是同一文件名
	 */
	public static String changeImgName(String url) {
		if (isNullOrEmpty(url)) {
			return "";
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
			// BigInteger with signum 1 reads the digest as unsigned, and %032x pads it back to 32
			// hex digits when it has leading zeros.
			return String.format("%032x", new BigInteger(1, md5));
		} catch (Exception e) {
			// If hashing fails, every character outside letters, digits, dot, underscore and
			// hyphen becomes "_"; for example, "a/b?c" gives "a_b_c".
			return url.replaceAll("[^0-9A-Za-z._-]", "_");
		}
	}

	/**
	 * 小图地址（服务器只有一种尺寸，即原地址），null为""
	 */
	public static String getSmallImgUrl(String url) {
		return url == null ? "" : url;
	}

	/**
	 * 缩略图地址，同getSmallImgUrl
	 */
	public static String imageThumbnaiGet(String url) {
		return getSmallImgUrl(url);
	}

	/**
	 * 地址：去掉开头的"中国"，null为""
	 */
	public static String getAddress(String address) {
		if (isNullOrEmpty(address)) {
			return "";
		}
		// substring(2) drops exactly the two characters of 中国.
		return address.startsWith("中国") ? address.substring(2) : address;
	}

	/**
	 * HTML转文本：去掉标签，null为""
	 */
	public static String ConvertToText(String data) {
		if (isNullOrEmpty(data)) {
			return "";
		}
		// Tags are removed first, then &nbsp; becomes a space and the ends are trimmed, so
		// "<p>a&nbsp;b</p>" gives "a b".
		return RegExpUnit.Replace(data, "<[^>]*>").replace("&nbsp;", " ").trim();
	}

	/**
	 * 按分隔符拆分，null或""为空数组
	 */
	public static String[] getSplit(String data, String split) {
		if (isNullOrEmpty(data)) {
			return new String[0];
		}
		// Pattern.quote makes the separator literal, so "." or "|" split as plain text.
		// String.split drops trailing empty parts, so "a|b||" gives two items.
		return data.split(Pattern.quote(split));
	}

	/**
	 * 星级：count个★，其余到total为☆，如 GetStar(3,5) 为 "★★★☆☆"
	 */
	public static String GetStar(int count, int total) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < total; i++) {
			// A count above total gives all ★, and a count of 0 or below gives all ☆.
			sb.append(i < count ? "★" : "☆");
		}
		return sb.toString();
	}

	/**
	 * 聊天数据中 <^> 与 <$> 之间的各条记录（不含标记），没有时为空数组
	 */
	public static String[] getChatMsg(String content) {
		ArrayList<String> list = new ArrayList<String>();
		if (content != null) {
			// The lazy .*? stops at the first <$> after each <^>, and DOTALL lets a record span
			// lines. For example, "<^>hi<$><^>yo<$>" gives "hi" and "yo".
			Matcher matcher = Pattern.compile("<\\^>(.*?)<\\$>", Pattern.DOTALL).matcher(content);
			while (matcher.find()) {
				list.add(matcher.group(1));
			}
		}
		return list.toArray(new String[list.size()]);
	}
}
