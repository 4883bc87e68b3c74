package com.galdevex.unit;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具 <br>
 *
 */
public class SharedPreferUnit {

	/**
	 * 获取SharedPreferences数据
	 * 
	 * @param context 上下文
	 * @param name sharePrefer名称
	 * @param key 键值
	 * @return String
	 */
	public static String getPrefer(Context context, String name, String key) {
		// MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
		// changed it.
		SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
		// A null or empty key falls back to the file name, as in the setters. An absent key
		// returns "".
		if (StringUnit.isNullOrEmpty(key)) {
			key = name;
		}

		return preferences.getString(key, "");
	}

	/**
	 * 获取SharedPreferences数据
	 * 
	 * @param context 上下文
	 * @param name sharePrefer名称
	 * @param key 键值
	 * @param defVal 默认值 - 当值不存在时返回该值
	 * @return int
	 */
	public static int getPrefer(Context context, String name, String key, int defVal) {
		SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
		if (StringUnit.isNullOrEmpty(key)) {
			key = name;
		}
		// getInt throws ClassCastException if the key holds a value that is not an int.
		return preferences.getInt(key, defVal);
	}

	/**
	 * 设置SharedPreferences数据
	 * 
	 * @param context 上下文
	 * @param name sharePrefer名称
	 * @param key 键值 如果为null或""，则以name作为key 配置键值对
	 * @param value 存入值
	 * @return boolean
	 */
	public static boolean setPrefer(Context context, String name, String key, String value) {

		boolean flag = false;

		try {
			SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
			if (StringUnit.isNullOrEmpty(key)) {
				key = name;
			}
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString(key, value);
			// commit writes synchronously. Its result is not read, so true only means no exception
			// was thrown.
			edit.commit();
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}

	/**
	 * 设置SharedPreferences数据
	 * 
	 * @param context 上下文
	 * @param name sharePrefer名称
	 * @param key 键值 如果为null或""，则以name作为key 配置键值对
	 * @param value 存入值
	 * @return boolean
	 */
	public static boolean setPrefer(Context context, String name, String key, int value) {

		boolean flag = false;

		try {
			SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
			if (StringUnit.isNullOrEmpty(key)) {
				key = name;
			}
			SharedPreferences.Editor edit = preferences.edit();
			edit.putInt(key, value);
			edit.commit();
			flag = true;
		} catch (Exception e) {
			flag = false;
		}
		return flag;
	}
}
