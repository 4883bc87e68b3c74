/*
 * A frame view for one page of a zoomable photo browser: it inflates photos_item and shows an
 * index/size caption and a spinner while a PhotoThread loads the image. The thread tries a local
 * file, then a cached copy, then a download, and sends the bitmap to handler. Because handler is
 * created with the view, it runs on the view's thread, hides the spinner, shows the image or a
 * failure drawable and attaches PhotoViewAttacher for zooming. setData and reload each start a new
 * thread, and recycle frees the bitmap last shown.
 */
package com.galdevex.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdevex.ui.R;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.UrlUitl;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 相片放大浏览，自定义view
 * 
 */
public class PhotosItem extends FrameLayout {
	private ImageView imageView;
	private ProgressBar progressBar;
	private TextView textView;
	private Bitmap bitmap;
	/**
	 * Sizes handed to the download; the AttributeSet constructor leaves both at 0.
	 */
	private int w, h;// 图片的宽和高
	private Context acontext;

	public PhotosItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.acontext = context;
		setupViews();
	}

	private void setupViews() {
		// Clearing first keeps the freshly inflated layout as the only child.
		removeAllViews();
		final View view = LayoutInflater.from(getContext()).inflate(
				R.layout.photos_item, null);
		imageView = (ImageView) view.findViewById(R.id.photos_item_img);
		textView = (TextView) view.findViewById(R.id.photos_item_txt);
		progressBar = (ProgressBar) view.findViewById(R.id.photos_item_progress);
		addView(view);
	}

	public PhotosItem(Context context, int w, int h) {
		super(context);
		this.acontext = context;
		this.w = w;
		this.h = h;
		setupViews();
	}

	public void setData(Activity act,String url, int index, int size) {
		progressBar.setVisibility(View.VISIBLE);
		// Caption example: index 3 and size 10 show "3/10"; index is shown as given, not shifted
		// by one.
		textView.setText(index + "/" + size);
		// 加载网络图片
		PhotoThread pt = new PhotoThread(act,url, w, h);
		pt.start();
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			// Every thread sends what=1, so the failure branch runs only when obj is null, for an
			// empty url or a failed load.
			if (msg.what == 1 && msg.obj != null) {
				bitmap = (Bitmap) msg.obj;
				imageView.setImageBitmap(bitmap);
				// 生成相册效果
				new PhotoViewAttacher(imageView);
			} else {
				// The failure image is also decoded into bitmap so that recycle has something to
				// free.
				bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.image_load_failed);
				imageView.setImageResource(R.drawable.image_load_failed);
				new PhotoViewAttacher(imageView);
			}
		};

	};

	public void recycle() {
		imageView.setImageBitmap(null);
		// The null and isRecycled checks let recycle run more than once, or before any load has
		// finished.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle(); // 回收图片所占的内存
			bitmap = null;
			System.gc(); // 提醒系统及时回收
		}
	}

	public void reload(Activity act,String url, int index, int size) {
		progressBar.setVisibility(View.VISIBLE);
		textView.setText(index + "/" + size);
		// Same steps as setData; overlapping calls each post a message, and whichever arrives last
		// is shown.
		PhotoThread pt = new PhotoThread(act,url, w, h);
		pt.start();
	}

	class PhotoThread extends Thread {
		String url;
		int w, h;
		Activity activity;

		PhotoThread(Activity activity,String url, int w, int h) {
			this.url = url;
			this.w = w;
			this.h = h;
			this.activity = activity;
		}

		@Override
		public void run() {
			Message msg = new Message();
			File avatFile = null;
			// This thread's own bitmap, so another load or recycle() never swaps it.
			Bitmap bitmap = null;
			// Lookup order is the url as a local file when it looks local, then the cached copy
			// named by changeImgName, then a download. With an empty url nothing is loaded, and
			// the message carries null.
			if (!StringUnit.isEmpty(url)) {
				// Only urls containing the SD-card path or one of these two folder names are tried
				// as a direct file path.
				if (url.contains(MyApplication.locSDCardPath)
						|| url.contains("/cunion/")
						|| url.contains("/galdevex/")) {
					try {
						avatFile = new File(url);
					} catch (Exception e) {
					}
				}
				if (avatFile == null || !avatFile.exists()) {
					// The save below uses the same changeImgName(url) name, so an image downloaded
					// once is found here on the next load.
					avatFile = FileUnit.getImgNetPath(activity, StringUnit.changeImgName(url));
				}
				if (avatFile.exists()) {
					bitmap = BitmapFactory.decodeFile(avatFile.getPath());
				} else {
				// w and h apply only to the download; files already on disk are decoded without
				// them.
				bitmap = UrlUitl.returnBitMap(url, w, h);
				
				if (bitmap != null) {
					avatFile = FileUnit.getImgNetPath(activity, StringUnit.changeImgName(url));
					FileUnit.saveToLocal(bitmap, avatFile);
				}}
				
			}
			// what is always 1; handler tells success from failure by whether obj is null.
			msg.what = 1;
			msg.obj = bitmap;
			handler.sendMessage(msg);
		}
	}
}
