/*
 * Shows images in ImageViews, reading a local cache file first and downloading on a miss. Each
 * load method maps the url to a cache path through FileUnit.getImgNetPath and
 * StringUnit.changeImgName, tags the view, and decodes the file if it exists. Otherwise it shows
 * the default bitmap and calls the matching download method. That method fetches on a shared
 * thread pool and hands the bitmap to a Handler on the calling thread, which sets it only if the
 * view's tag still equals the url, then saves it to the cache. CheckUrlForMedia first turns
 * "SOUND|" and "VIDEO|" items into an icon or a thumbnail url.
 */
package com.galdevex.unit.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.galdevex.ui.R;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.ImageUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapManager {
	/**
	 * Shared by every instance, so at most five downloads across all managers run at once; extra
	 * tasks wait in the executor's queue.
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);
	private Bitmap defaultBmp;
	/**
	 * Scratch value that each load and each download callback reassigns to the current cache path
	 * before using it.
	 */
	private File file;
	/**
	 * Passed to UrlUitl.returnBitMap on every download; stays 0 unless the three-argument
	 * constructor sets it.
	 */
	private int mScreenWidth = 0;
	private int mScreenHeight = 0;

	public BitmapManager() {

	}

	public BitmapManager(Bitmap def) {
		this.defaultBmp = def;
	}

	public BitmapManager(Bitmap def, int width, int height) {
		this.defaultBmp = def;
		this.mScreenHeight = height;
		this.mScreenWidth = width;
	}

	public void setDefaultBmp(Bitmap bmp) {
		defaultBmp = bmp;
	}

	/**
	 * 判断加载图片是否为多媒体图片
	 * 
	 * @param url
	 * @param imageView
	 * @return 需要加载的图片地址，音频返回空串
	 */
	public String CheckUrlForMedia(String url, ImageView imageView) {
		String _url = "";

		// A sound item gets a fixed icon and returns an empty string. A video item returns its
		// thumbnail url. Anything else returns unchanged.
		if (url.startsWith("SOUND|")) {
			// 音频
			imageView.setImageResource(R.drawable.ext_media_sound_big);
			imageView.setTag(url);
		} else if (url.startsWith("VIDEO|")) {
			// 视频
			String[] arrTag = url.split("\\|");
			imageView.setTag(url);

			// A tag such as "VIDEO|x|thumb.jpg" splits into three parts and yields "thumb.jpg";
			// any other part count falls back to the whole string.
			if (arrTag.length == 3) {
				_url = arrTag[2];
			} else {
				_url = url;
			}
		} else {
			_url = url;
		}

		return _url;
	}

	/**
	 * 加载圆角图片
	 * 
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public void loadCorPic(Context context, String url, ImageView imageView) {
		file = FileUnit.getImgNetPath(context, StringUnit.changeImgName(url));
		imageView.setTag(url);
		if (file.exists()) {
			Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
			imageView.setImageBitmap(ImageUnit.createBitmap(bmp));
		} else {
			imageView.setImageBitmap(ImageUnit.createBitmap(defaultBmp));
			downloadCorPic(context, url, imageView);
		}
	}

	/**
	 * 加载图片，需要应对多媒体图片的情况。
	 * 
	 * @param context
	 *            上下文，主要用于获取本地缓存文件路径
	 * @param url
	 *            图片下载连接
	 * @param imageView
	 *            目标控件
	 */
	public void loadPic(Context context, String url, ImageView imageView) {
		// 多媒体图片判断
		String _url = CheckUrlForMedia(url, imageView);
		// An empty result means a sound item whose icon is already set, so nothing is loaded or
		// downloaded.
		if (!_url.equals("")) {
			file = FileUnit
					.getImgNetPath(context, StringUnit.changeImgName(_url));
			// Replaces the full media tag with the image url so the download callback's tag
			// comparison matches it.
			imageView.setTag(_url);
			if (file.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
				imageView.setImageBitmap(bmp);
			} else {
				imageView.setImageBitmap(defaultBmp);
				downloadPic(context, _url, imageView);
			}
		}
	}

	/**
	 * 加截图片
	 * 
	 * @param context
	 * @param url
	 * @param imageView
	 */
	public void loadCutPic(Context context, String url, ImageView imageView,
			int mWidth, int mHeight) {
		if (!StringUnit.isNullOrEmpty(url)) {
			file = null;
			// Only the first entry of a comma-separated list is used, e.g. "a.jpg,b.jpg" loads
			// "a.jpg".
			if (url.indexOf(",") != -1) {
				url = url.split(",")[0];
			}
			// Urls that look like local paths are tried as files first; if no such file exists,
			// the cache path is used instead.
			if (url.contains(MyApplication.locSDCardPath)
					|| url.contains("/cunion/")
					|| url.contains("/galdevex/")) {
				try {
					file = new File(url);
				} catch (Exception e) {

				}
			}
			if (file == null || !file.exists()) {
				file = FileUnit.getImgNetPath(context,
						StringUnit.changeImgName(url));
			}
			imageView.setTag(url);
			if (file.exists()) {
				Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
				imageView.setImageBitmap(ImageUnit.createBitmap(bmp));
			} else {
				imageView.setImageBitmap(defaultBmp);
				// Width and height matter only here: the download is scaled to them and that
				// scaled copy is cached, so later cache hits show it at that size.
				downloadCutPic(context, url, imageView, mWidth, mHeight);
			}
		}
	}

	/**
	 * 图片下载
	 * 
	 * @param key
	 * @param imageView
	 */
	public void downloadPic(final Context context, final String key,
			final ImageView imageView) {
		if (UrlUitl.CheckCanDownLoadFile()) {
			// Created on the calling thread, so the callback runs on that thread's Looper; callers
			// need one, such as the UI thread.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.obj != null) {
						// A view reused for another url meanwhile keeps that url's image.
						if (key.equals(imageView.getTag()))
							imageView.setImageBitmap((Bitmap) msg.obj);
						// 文件保存到本地
						file = FileUnit.getImgNetPath(context, StringUnit
								.changeImgName(key));
						FileUnit.saveToLocal((Bitmap) msg.obj, file);
					}
				}
			};

			pool.execute(new Runnable() {
				@Override
				public void run() {
					// A null result sends no message, so the view keeps the default bitmap and
					// nothing is cached.
					Bitmap bmp = UrlUitl.returnBitMap(key, mScreenWidth,
							mScreenHeight);
					if (bmp != null) {
						Message message = Message.obtain();
						message.obj = bmp;
						handler.sendMessage(message);
					}
				}
			});
		}
	}

	/**
	 * 图片下载
	 * 
	 * @param key
	 * @param imageView
	 */
	public void downloadCutPic(final Context context, final String key,
			final ImageView imageView, final int width, final int height) {
		if (UrlUitl.CheckCanDownLoadFile()) {
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.obj != null) {
						Bitmap bmp = (Bitmap) msg.obj;
						// The displayed copy passes through ImageUnit.createBitmap, while the
						// cached copy is the plain scaled bitmap.
						if (key.equals(imageView.getTag()))
							imageView.setImageBitmap(ImageUnit.createBitmap(bmp));
						// 文件保存到本地
						file = FileUnit.getImgNetPath(context, StringUnit
								.changeImgName(key));
						FileUnit.saveToLocal((Bitmap) msg.obj, file);
					}
				}
			};

			pool.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = UrlUitl.returnBitMap(key, mScreenWidth,
							mScreenHeight);
					// Scaling runs on the worker thread before posting; e.g. width 200 and height
					// 150 give a 200x150 bitmap whatever the source's aspect ratio.
					if (bitmap != null)
						bitmap = Bitmap.createScaledBitmap(bitmap, width,
								height, true);
					if (bitmap != null) {
						Message message = Message.obtain();
						message.obj = bitmap;
						handler.sendMessage(message);
					}
				}
			});
		}
	}

	/**
	 * 图片圆角下载
	 * 
	 * @param key
	 * @param imageView
	 */
	public void downloadCorPic(final Context context, final String key,
			final ImageView imageView) {
		if (UrlUitl.CheckCanDownLoadFile()) {
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.obj != null) {
						if (key.equals(imageView.getTag()))
							imageView.setImageBitmap(ImageUnit
									.createBitmap((Bitmap) msg.obj));
						// 文件保存到本地
						file = FileUnit.getImgNetPath(context, StringUnit
								.changeImgName(key));
						// The raw download is cached, and ImageUnit.createBitmap is applied again
						// each time loadCorPic reads it from the cache.
						FileUnit.saveToLocal((Bitmap) msg.obj, file);
					}
				}
			};

			pool.execute(new Runnable() {
				@Override
				public void run() {
					Bitmap bmp = UrlUitl.returnBitMap(key, mScreenWidth,
							mScreenHeight);
					if (bmp != null) {
						Message message = Message.obtain();
						message.obj = bmp;
						handler.sendMessage(message);
					}
				}
			});
		}
	}
}
