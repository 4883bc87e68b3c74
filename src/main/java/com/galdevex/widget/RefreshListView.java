/*
 * ListView with a pull-down header, added as a non-selectable header view and hidden by negative
 * top padding. It tracks the first visible position through its own scroll listener and starts
 * measuring a pull only once that position is 0. It then turns a third of the finger distance into
 * header exposure, moving through the DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING
 * states. A release past the header height calls the refresh listener; onRefreshComplete hides the
 * header and sets the last-update text.
 */
package com.galdevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdevex.ui.R;

/**
 * 下拉刷新列表：顶部有一个隐藏的头部，在第一行时下拉显示，拉过头部高度后松开开始刷新。
 * 页面设置自己的 OnScrollListener 时要把 onScroll / onScrollStateChanged 转发给本列表。
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	private static final int DONE = 0; // 头部隐藏
	private static final int PULL_TO_REFRESH = 1; // 下拉中，未到刷新距离
	private static final int RELEASE_TO_REFRESH = 2; // 已到刷新距离，松开即刷新
	private static final int REFRESHING = 3; // 刷新中
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 3;

	private View headView;
	private TextView tipsTxt;
	private TextView lastUpdatedTxt;
	private ProgressBar progressBar;
	private int headHeight;
	/**
	 * Set by onScroll. Position 0 is the header row, so 0 means the list is at its top.
	 */
	private int firstItemIndex;
	private int state = DONE;
	/** 本次触摸是否已记下起点 */
	private boolean isRecored;
	/**
	 * Y where the pull began. It can be set during a move when the list reaches its top
	 * mid-gesture, and the pull is then measured from there.
	 */
	private int startY;
	private OnRefreshListener refreshListener;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.refresh_listview_head, null);
		tipsTxt = (TextView) headView.findViewById(R.id.refresh_head_tips);
		lastUpdatedTxt = (TextView) headView.findViewById(R.id.refresh_head_time);
		progressBar = (ProgressBar) headView.findViewById(R.id.refresh_head_progress);
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
		// The head is added before any setAdapter call, so rows keep their adapter positions
		// through getItemAtPosition.
		addHeaderView(headView, null, false);
		// Because the list registers itself, firstItemIndex updates only while this listener stays
		// installed.
		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新完成：隐藏头部，显示更新时间文字
	 */
	public void onRefreshComplete(String updateTime) {
		lastUpdatedTxt.setText(updateTime);
		state = DONE;
		changeHeadView();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (firstItemIndex == 0 && !isRecored) {
				isRecored = true;
				startY = y;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isRecored && firstItemIndex == 0) {
				isRecored = true;
				startY = y;
			}
			if (isRecored && state != REFRESHING) {
				// Example: with headHeight 60, a 200 px pull gives offset 66, so the state becomes
				// RELEASE_TO_REFRESH with a top padding of 6.
				int offset = (y - startY) / RATIO;
				if (offset >= headHeight) {
					state = RELEASE_TO_REFRESH;
				} else if (offset > 0) {
					state = PULL_TO_REFRESH;
				} else {
					state = DONE;
				}
				changeHeadView();
				// For DONE, changeHeadView has already reset the padding to -headHeight, so the
				// offset is not applied.
				if (state != DONE) {
					headView.setPadding(0, offset - headHeight, 0, 0);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// A release in PULL_TO_REFRESH only hides the header. In REFRESHING, a release changes
			// nothing.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeadView();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeadView();
			}
			// Cleared on every lift or cancel, so each gesture records its own start.
			isRecored = false;
			break;
		default:
			break;
		}
		// The event always goes on to ListView, so the list keeps scrolling while the header is
		// pulled.
		return super.onTouchEvent(ev);
	}

	/**
	 * 按当前状态设置头部的文字、进度条和位置
	 */
	private void changeHeadView() {
		switch (state) {
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTxt.setText(R.string.widget_pull_to_refresh);
			break;
		case RELEASE_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTxt.setText(R.string.widget_release_to_refresh);
			break;
		case REFRESHING:
			progressBar.setVisibility(View.VISIBLE);
			tipsTxt.setText(R.string.widget_refreshing);
			// A padding of 0 shows the whole header at its natural height while refreshing.
			headView.setPadding(0, 0, 0, 0);
			break;
		default:
			progressBar.setVisibility(View.GONE);
			tipsTxt.setText(R.string.widget_pull_to_refresh);
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		}
	}
}
