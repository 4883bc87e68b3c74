/*
 * Resolves file locations under the app folder on external storage, with fallbacks to internal
 * directories for cache and log files. It also does simple file I/O: JPEG saving, URI-to-path
 * lookup, HTTP download and reading a file into memory. getFolder is the shared path builder and
 * creates the folder as a side effect. DownLoadFile wraps DownLoad by opening the output file and
 * deleting it on any failure.
 */
package com.galdevex.unit;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件工具，文件放在 <外部存储>/cunion/ 下
 * 
 */
public class FileUnit {

	/**
	 * 外部存储是否可用
	 */
	private static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * <外部存储>/cunion/sub（建好目录），外部存储不可用时为null
	 */
	public static File getFolder(String sub) {
		// Without mounted storage no folder is built and null goes back to the caller.
		if (!hasSDCard()) {
			return null;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), MyApplication.folderName + "/" + sub);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	/**
	 * 拍照/处理后的图片文件，外部存储不可用时为null
	 */
	public static File getImgFilePath(Context context, String fileName) {
		File folder = getFolder("Images");
		// Unlike the cache and log helpers, this one has no internal-storage fallback.
		return folder == null ? null : new File(folder, fileName);
	}

	/**
	 * 网络图片的缓存文件，外部存储不可用时放在应用缓存目录，不为null
	 */
	public static File getImgNetPath(Context context, String fileName) {
		File folder = getFolder("Cache");
		if (folder == null) {
			folder = context.getCacheDir();
		}
		return new File(folder, fileName);
	}

	/**
	 * 文本（日志）文件 fileName.txt，目录已建好；外部存储不可用时放在应用目录
	 */
	public static File getTxtFilePath(Context context, String fileName) {
		File folder = getFolder("Log");
		if (folder == null) {
			folder = context.getFilesDir();
		}
		return new File(folder, fileName + ".txt");
	}

	/**
	 * 保存图片为JPEG
	 */
	public static boolean saveToLocal(Bitmap bitmap, File file) {
		if (bitmap == null || file == null) {
			return false;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Quality 100 is the top JPEG setting, so the file keeps the most detail and is the
			// largest.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * file:// 形式的Uri直接取路径，其它返回null
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		// Only the file scheme carries a plain path; content URIs go through getAbsoluteImagePath
		// instead.
		if (uri != null && "file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 标准（content://）Uri 查询媒体库得到图片路径，查不到为null
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				// The cursor is closed in finally, so it is released even when the query or the
				// read throws.
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 下载文件到path，失败时删掉不完整的文件并返回null
	 */
	public static File DownLoadFile(String url, String path) {
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(file);
			// DownLoad writes into out but does not close it, so it is closed here before the
			// result is checked.
			boolean ok = DownLoad(url, out);
			out.close();
			if (ok) {
				return file;
			}
		} catch (Exception e) {
		}
		// Reached on a false result or an exception, so a partly written file does not remain.
		file.delete();
		return null;
	}

	/**
	 * 下载url的内容写入out（不关闭out），成功（200且读完）为true
	 */
	public static boolean DownLoad(String url, OutputStream out) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Timeouts are in milliseconds: 20 seconds to connect and 60 seconds between reads.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(60000);
			try {
				// Any response code other than 200 counts as failure, and nothing is written.
				if (conn.getResponseCode() != 200) {
					return false;
				}
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				in.close();
				return true;
			} finally {
				// disconnect sits in finally, so it also runs on the non-200 return.
				conn.disconnect();
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 读出文件的全部字节，失败时为空数组
	 */
	public static byte[] SetFileToByte(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			// read may return fewer bytes than asked, so it loops until the array is full. If the
			// stream ends early, the rest of the array stays zero.
			while (read < data.length) {
				int len = in.read(data, read, data.length - read);
				if (len == -1) {
					break;
				}
				read += len;
			}
			in.close();
			return data;
		} catch (Exception e) {
			return new byte[0];
		}
	}
}
