package com.galdevex.wheel.widget;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {
	/**
	 * Called after the current item changed, by touch or by setCurrentItem.
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
