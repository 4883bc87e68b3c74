/*
 * Lets the user view the images of an order and, when the "mode" extra is 1, add, delete and
 * return them. Images arrive as one comma-separated "url" extra, which setView splits into two
 * index-aligned lists: full-size URLs and their small forms. A new image comes from the camera or
 * the album and goes through RotaPictureActivity. It is then uploaded on a worker thread in run,
 * and handler appends the returned URL on the UI thread. The confirm button joins the list back
 * into a comma-separated result for the caller.
 */
package com.galdevex.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdevex.adapter.LoadGridViewAdapter;
import com.galdevex.bean.DataInfo;
import com.galdevex.imp.OnMyItemClickListener;
import com.galdevex.unit.FileUnit;
import com.galdevex.unit.ImageUnit;
import com.galdevex.unit.MyApplication;
import com.galdevex.unit.StringUnit;
import com.galdevex.unit.net.RequestUrl;
import com.galdevex.widget.MyDialogSelect;

import java.io.File;
import java.util.ArrayList;

/**
 * 订单上传图片类
 * 
 */
public class UpPictureActivity extends BaseActivity {
	/**
	 * These values are stored in type, and run only uploads when type equals UPPIC.
	 */
	private static final int UPPIC = 1;
	private static final int UPPICStr = 2;
	/**
	 * urlList holds full image URLs and smallurlList holds the small-image URL at the same index.
	 * Every add and remove in this class changes both, so one grid position indexes either list.
	 */
	private ArrayList<String> urlList = new ArrayList<String>();
	private GridView gridView;
	private Button sureBtn;
	private TextView titleTxt;
	private DataInfo dataInfo;
	private LinearLayout layout;
	private LoadGridViewAdapter adapter;
	private String joinedUrls;
	private String fileName;
	private File pictureFile;
	private ArrayList<String> smallurlList = new ArrayList<String>();
	/**
	 * Reused as a one-item list holding only the newest upload, so the adapter receives just that
	 * item.
	 */
	private ArrayList<String> smallurlList1 = new ArrayList<String>();
	private int type = 1;
	/**
	 * Read from the intent with default 0. Only 1 shows the add area and the confirm button,
	 * offers edit or delete on tap, and returns the list.
	 */
	private int mode;
	private File newFile;
	private String imgPath;
	private String url;
	private String[] urls;
	private int id;
	private String backImagesPath = "";
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_picture_layout);
		setView();
		setGridView();
	}

	// 初始化按控件
	private void setView() {
		layout = (LinearLayout) findViewById(R.id.up_picture_add);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		titleTxt.setText(R.string.look_order_pictures);
		gridView = (GridView) findViewById(R.id.up_order_gridview);
		url = getIntent().getStringExtra("url");
		id = getIntent().getIntExtra("id", 0);
		mode = getIntent().getIntExtra("mode", 0);
		// For example, "a.jpg,b.jpg" fills urlList with both entries and smallurlList with their
		// small forms, in the same order. A null or empty split leaves both lists empty.
		urls = StringUnit.getSplit(url, ",");
		
		if (urls != null && urls.length > 0) {
			for (int i = 0; i < urls.length; i++) {
				urlList.add(urls[i]);
				smallurlList.add(StringUnit.getSmallImgUrl(urls[i]));
			}
		}
		
		if(mode == 1) {
			layout.setVisibility(View.VISIBLE);
			sureBtn.setVisibility(View.VISIBLE);
			sureBtn.setBackgroundResource(0);
		} else {
			layout.setVisibility(View.GONE);
			sureBtn.setVisibility(View.GONE);
		}
		sureBtn.setText(R.string.sumbut);
	}

	/**
	 * 按钮响应事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		/** 返回按钮 */
		case R.id.top_layout_back:
			finish();
			break;
		// Joins the URLs and drops the trailing comma, so ["a","b"] becomes "a,b," and then "a,b".
		// Only mode 1 returns it as "taskimages" with result code 1. An empty list shows
		// no_pictures and keeps the screen open.
		case R.id.top_layout_sure:
			type = UPPICStr;
			if (urlList != null && urlList.size() != 0) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < urlList.size(); i++) {
					buffer.append(urlList.get(i)).append(",");
				}
				joinedUrls = buffer.toString();
				backImagesPath = joinedUrls.substring(0, joinedUrls.length() - 1);
				if (mode == 1) {
					Intent intent = new Intent();
					intent.putExtra("taskimages", backImagesPath);
					setResult(1, intent);
				}
				finish();
			} else {
				showText(R.string.no_pictures);
			}
			break;
		/** 上传圖片 */
		case R.id.up_picture_btn:
			upPicture();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 多线程
	 */
	@Override
	public void run() {
		// Only the UPPIC branch fills dataInfo, by uploading newFile with the order id. Its state
		// is posted to handler so the lists and grid change on the UI thread.
		if (type == UPPIC) {
			dataInfo = RequestUrl.upPicture(this, newFile, "onlyupfile", true, id);
		} else if (type == UPPICStr) {

		}
		handler.sendEmptyMessage(dataInfo.getState());
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			loading.dismiss();
			// State 0 is a failure and shows the server message. Any other state treats getData()
			// as the new image URL and appends it to both lists.
			if (msg.what == 0) {
				showText(dataInfo.getMessage());
			} else {
				urlList.add(dataInfo.getData());
				smallurlList.add(StringUnit.getSmallImgUrl(dataInfo.getData()));
				// smallurlList keeps the full set, while the adapter is handed only the new small
				// URL with flag 0.
				smallurlList1.clear();
				smallurlList1.add(StringUnit.getSmallImgUrl(dataInfo.getData()));
				adapter.addNeedsInfoList(smallurlList1, 0);
			}
		}
	};

	public void setGridView() {
		adapter = new LoadGridViewAdapter(UpPictureActivity.this, mScreenWidth, mScreenHeight);
		gridView.setHorizontalSpacing(10);
		gridView.setAdapter(adapter);
		// The grid starts with the small URLs parsed in setView.
		adapter.addNeedsInfoList(smallurlList, 0);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long ids) {
				
				if (mode == 1) {
					new MyDialogSelect(UpPictureActivity.this, getString(R.string.edit_pics),
							getResources().getStringArray(R.array.edit_picture), new OnMyItemClickListener() {
								@Override
								public void onMyItemClick(int id) {
									// Option 0 opens PhotosActivity at the tapped index over the
									// full-size list. Any other option removes that index from
									// both lists and hands the adapter the whole remaining small
									// list with flag 1.
									if (id == 0) {
										Intent intent = new Intent();
										intent.putStringArrayListExtra("urlList", urlList);
										intent.putExtra("index", position);
										intent.setClass(UpPictureActivity.this, PhotosActivity.class);
										startActivity(intent);
									} else {
										urlList.remove(position);
										smallurlList.remove(position);
										adapter.addNeedsInfoList(smallurlList, 1);
									}
								}
							}).show();
				} else {
					Intent picintent = new Intent();
					picintent.putStringArrayListExtra("urlList", urlList);
					picintent.putExtra("index", position);
					picintent.setClass(UpPictureActivity.this, PhotosActivity.class);
					startActivity(picintent);
				}
			}
		});

	}

	/**
	 * 上传图片
	 */
	private void upPicture() {
		String[] sources = getResources().getStringArray(R.array.gravater);
		new MyDialogSelect(this, getString(R.string.up_order_pictures), sources, new OnMyItemClickListener() {
			@Override
			public void onMyItemClick(int id) {
				switch (id) {
				case 0:
					// fileName is kept because onActivityResult builds the "new_" output file from
					// it. A null file means no image location could be obtained, so sdcard_error
					// is shown and the camera is not opened.
					fileName = StringUnit.getTempFileName();
					pictureFile = FileUnit.getImgFilePath(UpPictureActivity.this, fileName);
					if (pictureFile == null) {
						showText(R.string.sdcard_error);
						return;
					}
					ImageUnit.takePicture(UpPictureActivity.this, Uri.fromFile(pictureFile));
					break;
				case 1:
					ImageUnit.selectImg(UpPictureActivity.this);
					break;
				default:
					break;
				}
			}
		}).show();
	}

	/**
	 * Request 1 (camera) and request 2 (album) both send the chosen image to RotaPictureActivity
	 * with a "new_" output path under request 3. A successful request 3 sets type to UPPIC and
	 * starts the upload of newFile through loadData.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		switch (requestCode) {
		case 1:// 拍照
			if (resultCode == Activity.RESULT_OK) {
				// Without the camera target file the photo cannot be found, so the message tells
				// the user to pick from the album instead.
				if (pictureFile == null) {
					String msg = "拍摄的图像未能获取！原因：您的手机不支持，请使用从相册中选择照片";
					showText(msg);
					if (MyApplication.outLog)
						System.out.println("UserinfoActivity ::  " + msg);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				} else {
					newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
					intent.setClass(this, RotaPictureActivity.class);
					intent.putExtra("path", pictureFile.getPath());
					intent.putExtra("newPath", newFile.getPath());
					intent.putExtra("type", 2);
					startActivityForResult(intent, 3);
						// 启动剪切图片
				}
			}

			break;

		case 2:// 相册
			// Album results are checked only for non-null data. A path read from a non-standard
			// Uri is used first, and an empty one falls back to resolving the Uri as a standard
			// image Uri.
			if (data != null) {
				Uri uri = data.getData();
				String filepath = FileUnit.getAbsolutePathFromNoStandardUri(uri);
				if (StringUnit.isEmpty(filepath)) {
					// 如果是标准Uri
					imgPath = FileUnit.getAbsoluteImagePath(this, uri);
				} else {
					imgPath = filepath;
				}

				// A fresh temp name is made here because the album path never sets fileName.
				fileName = StringUnit.getTempFileName();
				newFile = FileUnit.getImgFilePath(this, "new_" + fileName);
				intent.setClass(this, RotaPictureActivity.class);
				intent.putExtra("path", imgPath);
				intent.putExtra("newPath", newFile.getPath());
				intent.putExtra("type", 2);
				startActivityForResult(intent, 3);
					// 启动剪切图片
			}
			break;

		case 3:
			if (resultCode == Activity.RESULT_OK) {
				type = UPPIC;
				loadData(R.string.progress_uppicture);
			}
			break;
		default:
			break;
		}
	}
}
