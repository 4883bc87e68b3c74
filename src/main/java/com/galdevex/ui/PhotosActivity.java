/*
 * Builds a list of image URLs from the intent and leaves at once if it is empty. Otherwise it
 * pages through the list in a ViewPager, starting at a checked index. The pager adapter creates
 * one PhotosItem per page when the pager asks for it. When the pager drops a page, the adapter
 * removes and recycles that item, so only pages the pager keeps hold images.
 */
package com.galdevex.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galdevex.widget.PhotosItem;

import java.util.ArrayList;

/**
 * 大图浏览：extras urlArray (String[]) 或 urlList (ArrayList&lt;String&gt;)，index 为先显示的图片。
 * 每页一个 PhotosItem，离开的页回收图片。
 */
public class PhotosActivity extends BaseActivity {
	private TextView titleTxt;
	private Button sureBtn;
	private ViewPager viewPager;
	private ArrayList<String> urlList = new ArrayList<String>();
	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photos_layout);
		setView();
	}

	private void setView() {
		titleTxt = (TextView) findViewById(R.id.top_layout_title);
		sureBtn = (Button) findViewById(R.id.top_layout_sure);
		sureBtn.setVisibility(View.GONE);
		titleTxt.setText("查看大图");

		String[] urlArray = getIntent().getStringArrayExtra("urlArray");
		ArrayList<String> urlListExtra = getIntent().getStringArrayListExtra("urlList");
		// If both extras are present, the array wins and the list extra is ignored.
		if (urlArray != null) {
			for (String url : urlArray) {
				urlList.add(url);
			}
		} else if (urlListExtra != null) {
			urlList.addAll(urlListExtra);
		}
		// Returning here skips the pager setup entirely, since the screen is already finishing.
		if (urlList.size() == 0) {
			showText(R.string.no_pictures);
			finish();
			return;
		}
		index = getIntent().getIntExtra("index", 0);
		// An index outside the list falls back to the first image; for example, index 5 with three
		// URLs shows page 0.
		if (index < 0 || index >= urlList.size()) {
			index = 0;
		}

		viewPager = (ViewPager) findViewById(R.id.photos_viewpager);
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return urlList.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// The page view itself serves as the key object returned by instantiateItem.
				return arg0 == arg1;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PhotosItem item = new PhotosItem(PhotosActivity.this, mScreenWidth, mScreenHeight);
				// Passes a 1-based position and the total count; for example, the second of three
				// images gets 2 and 3.
				item.setData(PhotosActivity.this, urlList.get(position), position + 1, urlList.size());
				container.addView(item);
				return item;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				PhotosItem item = (PhotosItem) object;
				container.removeView(item);
				item.recycle();
			}
		});
		viewPager.setCurrentItem(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_layout_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void run() {
	}
}
