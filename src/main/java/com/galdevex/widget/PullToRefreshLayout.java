/*
 * Vertical layout that places an inflated header above its content and hides it with a negative
 * top padding equal to the header's measured height. onInterceptTouchEvent takes over a gesture
 * only when three things hold: it moves down past the touch slop, the content is at its top, and
 * no refresh is running. onTouchEvent then maps half the finger distance to header exposure and
 * moves through the states DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. A release
 * past the header height starts REFRESHING and calls the listener, which must later call
 * refreshFinish to show the result and collapse the header.
 */
package com.galdevex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdevex.imp.Pullable;
import com.galdevex.ui.R;

/**
 * 下拉刷新布局：包住一个内容 View（布局里的第一个子 View），内容在顶部时下拉露出头部，
 * 拉过头部高度后松开开始刷新，refreshFinish 显示结果后收起头部。
 * 内容实现 Pullable 时由 canPullDown() 决定能否下拉，否则看它能否再向上滚动。
 */
public class PullToRefreshLayout extends LinearLayout {
	/** 刷新成功 */
	public static final int SUCCEED = 0;
	/** 刷新失败 */
	public static final int FAIL = 1;

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 2;
	/** 显示刷新结果后收起头部的延时 */
	private static final int HIDE_DELAY = 1000;

	private View headView;
	private TextView tipsTxt;
	private ProgressBar progressBar;
	/**
	 * Measured once in the constructor. It is both the hiding padding and the pull distance needed
	 * to refresh.
	 */
	private int headHeight;
	private int state = DONE;
	private float startY;
	private int touchSlop;
	private OnPullRefreshListener pullRefreshListener;

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headView = LayoutInflater.from(context).inflate(R.layout.pull_refresh_head, this, false);
		tipsTxt = (TextView) headView.findViewById(R.id.pull_refresh_tips);
		progressBar = (ProgressBar) headView.findViewById(R.id.pull_refresh_progress);
		// Measuring before layout gives the header's natural height, so it can be hidden right
		// away.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headHeight, 0, 0);
	}

	public interface OnPullRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	public void setOnPullRefreshListener(OnPullRefreshListener pullRefreshListener) {
		this.pullRefreshListener = pullRefreshListener;
	}

	@Override
	protected void onFinishInflate() {
		// Runs after the XML children are added, so inserting the header at index 0 leaves the
		// first XML child at index 1, where canPullDown looks for it.
		super.onFinishInflate();
		// 头部放在内容之上
		addView(headView, 0);
	}

	/**
	 * 刷新结束：refreshResult 0 成功，其它失败；显示结果后收起头部
	 */
	public void refreshFinish(int refreshResult) {
		progressBar.setVisibility(View.GONE);
		if (refreshResult == SUCCEED) {
			tipsTxt.setText(R.string.widget_refresh_succeed);
		} else {
			tipsTxt.setText(R.string.widget_refresh_fail);
		}
		// The state stays REFRESHING until this runs, so pulls made while the result is showing
		// are still ignored. After HIDE_DELAY (1 s), the header collapses.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				state = DONE;
				changeHeadView(0);
			}
		}, HIDE_DELAY);
	}

	/**
	 * 内容 View 是否在顶部，可以下拉
	 */
	private boolean canPullDown() {
		// With no content child there is nothing to scroll, so pulling is always allowed.
		if (getChildCount() < 2) {
			return true;
		}
		View content = getChildAt(1);
		if (content instanceof Pullable) {
			return ((Pullable) content).canPullDown();
		}
		// canScrollVertically(-1) is true while the content can still scroll up, meaning it is not
		// yet at its top.
		return !content.canScrollVertically(-1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is recorded on every down, so the intercept test measures from where
			// the finger landed.
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 向下拉且内容已在顶部时由本布局接管
			if (state != REFRESHING && ev.getY() - startY > touchSlop && canPullDown()) {
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning true on down keeps the rest of the gesture coming here when no child takes
			// it.
			startY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (state != REFRESHING) {
				// The cast binds before the division, so the distance is truncated and then halved
				// by integer division. For example, a 181.6 px pull gives 181 / 2 = 90 px of
				// header.
				int offset = (int) (ev.getY() - startY) / RATIO;
				// A pull upward gives a zero or negative offset and the state DONE, which
				// changeHeadView turns into a fully hidden header.
				if (offset >= headHeight) {
					state = RELEASE_TO_REFRESH;
				} else if (offset > 0) {
					state = PULL_TO_REFRESH;
				} else {
					state = DONE;
				}
				changeHeadView(offset);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a release past the header height starts a refresh. The header is then held
			// fully open (offset headHeight, padding 0) while the listener works.
			if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeadView(headHeight);
				if (pullRefreshListener != null) {
					pullRefreshListener.onRefresh(this);
				}
			} else if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeadView(0);
			}
			return true;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 按当前状态设置头部文字、进度条，并露出 offset 高度
	 */
	private void changeHeadView(int offset) {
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
			break;
		default:
			// DONE ignores the given offset and hides the header.
			offset = 0;
			break;
		}
		// Padding runs from -headHeight (hidden) to 0 (fully shown). Larger offsets give a
		// positive padding and push the header lower.
		headView.setPadding(0, offset - headHeight, 0, 0);
	}
}
