/*
 * Loads a downscaled copy of the image at path and lets the user turn it by quarter turns. On
 * confirm it writes the image to newPath on a background thread. The bitmap field holds the
 * current orientation, since each rotation replaces it. run reads the bitmap, crops it when type
 * is 1, and reports through handler whether a non-empty file now exists.
 */
package com.galdevex.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdevex.unit.FileUnit;
import com.galdevex.unit.ImageUnit;
import com.galdevex.unit.StringUnit;
import com.galdevex.widget.LoadingDialog;

import java.io.File;

/**
 * 旋转图片：extras path (原图), newPath (保存位置), type (1：剪切成方形图片，其它：整张图片)。
 * 用户左右旋转后确定，旋转 (type 1 再居中剪成方形) 后的图片写入 newPath，返回 RESULT_OK；
 * 返回键或读图失败返回 RESULT_CANCELED。
 */
public class RotaPictureActivity extends BaseActivity {
	/** 读图时的最长边和最短边，决定缩小的比例 */
	private static final int MAXSIDE = 1280;
	private static final int MINSIDE = 960;

	private TextView titleTxt;
	private Button sureBtn;
	private ImageView rotaImg;
	private String path;
	private String newPath;
	/**
	 * Any value other than 1, including this default, keeps the whole picture.
	 */
	private int type = 2;
	private Bitmap bitmap;
	private boolean isSaved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rota_picture_layout);
		setView();
	}

	private void setView() {
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		rotaImg = (ImageView) findViewById(R.id.rota_img);
		titleTxt.setText("旋转图片");
		sureBtn.setText(R.string.sure);
		sureBtn.setVisibility(View.VISIBLE);

		path = getIntent().getStringExtra("path");
		newPath = getIntent().getStringExtra("newPath");
		type = getIntent().getIntExtra("type", type);

		// With either path missing no bitmap is read, so the null check below cancels the screen.
		if (!StringUnit.isEmpty(path) && !StringUnit.isEmpty(newPath)) {
			bitmap = ImageUnit.createZoomBitmap(path, MAXSIDE, MINSIDE);
		}
		if (bitmap == null) {
			showText("图片读取失败，请重新选择！");
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		rotaImg.setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.rota_left:
			// startRotate returns the turned bitmap, which replaces the field so later turns and
			// the save start from it.
			bitmap = ImageUnit.startRotate(-90, bitmap, rotaImg);
			break;
		case R.id.rota_right:
			bitmap = ImageUnit.startRotate(90, bitmap, rotaImg);
			break;
		case R.id.top_layout_sure:
			// Disabled so a second tap cannot start another save thread; it is enabled again only
			// if the save fails.
			sureBtn.setEnabled(false);
			// 保存不需要网络，不经 loadData 的网络检查
			loading = new LoadingDialog(this);
			loading.setLoadText(R.string.progress_seting);
			loading.show();
			new Thread(this).start();
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
		Bitmap save = bitmap;
		if (type == 1) {
			// 以短边居中剪成方形
			int side = Math.min(save.getWidth(), save.getHeight());
			save = ImageUnit.cropBitmap(save, side, side);
		}
		File newFile = new File(newPath);
		// Removing an old file first means the check below reflects only this write, not a
		// leftover file.
		if (newFile.exists()) {
			newFile.delete();
		}
		FileUnit.saveToLocal(save, newFile);
		// Success is judged from the file on disk rather than from the return value of
		// saveToLocal.
		isSaved = newFile.exists() && newFile.length() > 0;
		handler.sendEmptyMessage(isSaved ? 1 : 0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (loading != null) {
				loading.dismiss();
			}
			if (msg.what == 1) {
				setResult(RESULT_OK);
				finish();
			} else {
				sureBtn.setEnabled(true);
				showText(R.string.sdcard_error);
			}
		}
	};

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
