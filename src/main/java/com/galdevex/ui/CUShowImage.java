/*
 * Displays one drawable whose resource id the caller passes as the "drawable" extra.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class CUShowImage extends BaseActivity {

	private ImageView imgobj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cu_showimage_layout);
		setView();
		initData();
	}

	private void setView() {
		imgobj=(ImageView) findViewById(R.id.imgobj);
	}

	private void initData() {
		int drawable= getIntent().getIntExtra("drawable", 0);
		// An id of 0, the default when the extra is missing, skips setting the image.
		if( drawable>0){
			imgobj.setImageResource(drawable);
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void run() {

	}

}
