/*
 * Builds query strings, decides whether downloads are allowed, and downloads images into memory or
 * media files into the app folder. getFullUrl prefixes relative addresses with the server host
 * before any download. returnFile uses the last path segment as the local file name and reuses an
 * existing file instead of downloading again.
 */
package com.galdevex.unit.net;

import android.graphics.Bitmap;

import com.galdevex.unit.FileUnit;
import com.galdevex.unit.ImageUnit;
import com.galdevex.unit.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求地址与下载
 * 
 */
public class UrlUitl {

	/**
	 * 拼请求地址：第一项为 处理页路径(以"?action"结尾)=动作名，其后依次为 &键=值；
	 * 值按UTF-8编码，null为""
	 */
	public static String getUrl(HashMap<String, Object> hashMap) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (Map.Entry<String, Object> entry : hashMap.entrySet()) {
			Object value = entry.getValue();
			String v = value == null ? "" : String.valueOf(value);
			try {
				// Only values are encoded; keys and the joining = and & are appended as they are,
				// so a value "a b" becomes "a+b".
				v = URLEncoder.encode(v, "UTF-8");
			} catch (Exception e) {
			}
			if (!first) {
				sb.append("&");
			}
			sb.append(entry.getKey()).append("=").append(v);
			first = false;
		}
		return sb.toString();
	}

	/**
	 * 是否可以下载文件：未设置仅WIFI下载，或当前为WIFI
	 */
	public static boolean CheckCanDownLoadFile() {
		return !MyApplication.onlyWifiDownloadImg || MyApplication.netWorkType == 1;
	}

	/**
	 * 下载图片，w、h大于0时按其缩小；失败为null
	 */
	public static Bitmap returnBitMap(String url, int w, int h) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A failed download and an empty body both give null before decoding is tried.
		if (url == null || !FileUnit.DownLoad(getFullUrl(url), out) || out.size() == 0) {
			return null;
		}
		try {
			return ImageUnit.byteToBitmap(out.toByteArray(), w, h);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 多媒体文件：<外部存储>/cunion/sub/文件名，本地没有时下载；外部存储不可用或下载失败为null
	 */
	public static File returnFile(String url, String sub) {
		File folder = FileUnit.getFolder(sub);
		String name = url == null ? "" : url.substring(url.lastIndexOf("/") + 1);
		// A URL ending in "/" has an empty last segment and returns null, the same as when storage
		// is unavailable.
		if (folder == null || name.length() == 0) {
			return null;
		}
		File file = new File(folder, name);
		if (file.exists()) {
			return file;
		}
		return FileUnit.DownLoadFile(getFullUrl(url), file.getPath());
	}

	/**
	 * 相对路径前加服务器地址
	 */
	private static String getFullUrl(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return url;
		}
		// For example, "/img/a.jpg" becomes SERVER_HOST followed by "/img/a.jpg".
		return MyApplication.SERVER_HOST + url;
	}
}
