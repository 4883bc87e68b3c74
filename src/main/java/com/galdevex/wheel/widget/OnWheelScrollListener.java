package com.galdevex.wheel.widget;

/**
 * 滚轮拖动开始、结束的监听
 */
public interface OnWheelScrollListener {
	void onScrollingStarted(WheelView wheel);

	/**
	 * Called when the finger is lifted; getCurrentItem() then gives the picked item.
	 */
	void onScrollingFinished(WheelView wheel);
}
