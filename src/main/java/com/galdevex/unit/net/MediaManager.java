/*
 * Opens media files in the system's default app through an ACTION_VIEW intent. play resolves a
 * location in three steps: the given path, then a same-named file under
 * locSDCardPath/cunion/Video, then a network url. When asked to download a network file,
 * downloadMedia shows a LoadingDialog and fetches the file on a shared five-thread pool. The
 * handler field then dismisses the dialog and calls play again with the local path and download
 * off. toProjectFolder separately copies a file into that same cunion/Video folder. The handler is
 * built at construction, so instances should be created on a thread with a Looper.
 */
package com.galdevex.unit.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.galdevex.unit.MediaUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.widget.LoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaManager {
	private Context context;
	private File file;
	/**
	 * Default {"1","1"}. play overwrites it with its argument, and the download callback passes it
	 * back into play.
	 */
	private String[] audioParameter = { "1", "1" };
	private boolean isAudio = false;
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	public LoadingDialog loading;

	public MediaManager() {
	}

	public MediaManager(Context _context) {
		context = _context;
	}

	/**
	 * 获取UUID字串
	 * 
	 * @return
	 */
	public String getUUID() {
		UUID uuid = UUID.randomUUID();
		String strUUID = uuid.toString();
		// Removing the four dashes leaves the 32 hexadecimal digits of the random UUID.
		strUUID = strUUID.replace("-", "");
		return strUUID;
	}

	/**
	 * 将文件拷贝到项目文件目录下
	 * 
	 * @param filePath
	 * @return File
	 */
	public File toProjectFolder(String filePath) {
		File _file = null;
		if (!StringUnit.isNullOrEmpty(filePath)) {
			_file = new File(filePath);
			_file = toProjectFolder(_file);
		}

		return _file;
	}

	/**
	 * 将文件拷贝到项目文件目录下
	 * 
	 * @param file
	 * @return File
	 */
	public File toProjectFolder(File file) {
		String newFilePath = "";
		if (file.exists()) {
			newFilePath = file.getAbsolutePath();
			// Files whose absolute path already contains "/cunion/" are returned as they are.
			// Others are copied into locSDCardPath/cunion/Video under the same name, overwriting
			// any file there.
			if (!newFilePath.contains("/cunion/")) {
				// 拷贝文件到项目目录下
				newFilePath = MyApplication.locSDCardPath + "/cunion/Video/";
				File folder = new File(newFilePath);
				if (!folder.exists()) {
					folder.mkdirs();
				}

				File copyToFile = new File(newFilePath + File.separator
						+ file.getName());

				// 拷贝文件
				FileInputStream in;
				try {
					in = new FileInputStream(file);
					FileOutputStream out = new FileOutputStream(copyToFile);
					byte[] buf = new byte[1024];// 1K buffer
					int by = 0;
					while ((by = in.read(buf)) != -1) {
						out.write(buf, 0, by);
					}
					in.close();
					out.flush();
					out.close();

					file = copyToFile;
				} catch (IOException e) {
					e.printStackTrace();
					file = null;
				}
			}
		} else {
			file = null;
		}

		return file;
	}

	/**
	 * 系统播放媒体文件
	 * 
	 * @param _url
	 * @param download
	 */
	public void play(String _url, boolean download, String[] _audioParameter) {
		// Backslashes become the platform separator, e.g. "Video\clip.mp4" becomes
		// "Video/clip.mp4" on Android.
		String url = _url.replace("\\", File.separator);
		String mediaType = MediaUnit.getFileType(url);
		String fileName = "";
		String filePath = "";
		boolean isNetWork = false;
		boolean isAudio = false;
		audioParameter = _audioParameter;
		Uri uri = null;

		// 1优先判断最初的路径
		file = new File(url);
		if (file.exists()) {
			uri = Uri.parse("file://" + file.getPath());
		}

		// 2.判断播放文件项目路径
		if (uri == null) {
			// 播放项目本地路径的文件
			fileName = url.substring(url.lastIndexOf(File.separator) + 1);
			filePath = MyApplication.locSDCardPath + "/cunion/Video/"
					+ fileName;
			file = new File(filePath);
			if (file.exists()) {
				uri = Uri.parse("file://" + file.getPath());
			}
		}

		if (uri == null) {
			// 网络文件,下载播放
			isNetWork = true;

			// Relative paths get a host prepended, taken from the galdevex.host system property or
			// a built-in default. Urls containing an http or https scheme are used unchanged.
			if (!url.contains("http://") && !url.contains("https://")) {
				url = System.getProperty("galdevex.host", "http://www.media-host.example") + url;
				uri = Uri.parse(url);
			}
			else{
				uri = Uri.parse(url);
			}
		}

		if (uri != null) {
			// 调用系统自带的播放器
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (mediaType.equals("SOUND")
					|| mediaType.equals("MIDI")) {
				// 音频
				intent.setDataAndType(uri, "audio/*");
				isAudio = true;
			} else if (mediaType.equals("VIDEO")) {
				// 视频
				intent.setDataAndType(uri, "video/*");
			} else {
				// 其他
				intent.setData(uri);
			}

			// A network file with download on is fetched and played from disk later. Otherwise
			// audio launches only when audioParameter is null or its first entry isn't "0", e.g.
			// {"0","1"} plays nothing, while video and other types always launch.
			if (download && isNetWork) {
				downloadMedia(url);
			} else if (isAudio == false || audioParameter == null
					|| audioParameter[0].equals("0") == false) {
				context.startActivity(intent);
			}
		}
	}

	/**
	 * 下载播放
	 * 
	 * @param url
	 */
	private void downloadMedia(String url) {
		try {
			if (loading != null) {
				loading.dismiss();
				loading = null;
			}
			loading = new LoadingDialog(context);
			loading.setLoadText("媒体文件下载中，请稍候……");
			loading.show();
		} catch (Exception e) {

		}

		// 异步播放
		final String neturl = url;
		pool.execute(new Runnable() {
			@Override
			public void run() {
				Message message = Message.obtain();
				message.what = 0; // 默认下载失败

				// Reads the isAudio field, not play's local variable of the same name; the folder
				// is "Record/" when the field is true and "Video/" otherwise.
				File _file = UrlUitl.returnFile(neturl,
						isAudio == true ? "Record/" : "Video/");
				if (_file != null) {
					if (_file.exists()) {
						message.obj = _file.getPath();
						message.what = 1;
					}
				}

				handler.sendMessage(message);
			}
		});
	}

	/**
	 * Dismisses the dialog whatever the outcome. On success it replays play with download false,
	 * so the local path is launched rather than fetched again.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (loading != null) {
				loading.dismiss();
				loading = null;
			}

			if (msg.what == 1 && msg.obj != null) {
				play(msg.obj.toString(), false, audioParameter);
			}
		};
	};
}
