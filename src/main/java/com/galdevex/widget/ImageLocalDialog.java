/*
 * Activity that shows a local image file named by the intent's "filePath" extra, falls back to a
 * failure drawable, and closes when the image is tapped.
 */
package com.galdevex.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galdevex.ui.R;
import com.galdevex.unit.StringUnit;

/**
 * 查看本地图片：显示 extra "filePath" 指向的图片，点击关闭
 */
public class ImageLocalDialog extends Activity implements View.OnClickListener {
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_local_dialog);
		imageView = (ImageView) findViewById(R.id.image_local_img);
		imageView.setOnClickListener(this);
		String filePath = getIntent().getStringExtra("filePath");
		Bitmap bitmap = null;
		// An empty or absent path skips decoding. decodeFile returns null for a file it cannot
		// read or decode, and the check below treats that case the same way.
		if (!StringUnit.isEmpty(filePath)) {
			bitmap = BitmapFactory.decodeFile(filePath);
		}
		// A missing or unreadable file shows the failure image.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setImageResource(R.drawable.image_load_failed);
		}
	}

	@Override
	public void onClick(View v) {
		// Any tap on the image ends the activity.
		finish();
	}
}
