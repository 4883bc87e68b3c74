/*
 * Replaces TextView's drawing with one line of text whose horizontal position moves left by STEP
 * pixels on each frame while scrolling is on. Each onDraw reschedules itself after FRAME_DELAY, so
 * the animation lasts only while isStarting stays true; stopScroll just lets that chain lapse. The
 * step counter goes back to zero once the text has fully left the left edge, which makes the text
 * re-enter from the right.
 */
package com.galdevex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * 横向滚动文字（公告）：startScroll 后文字从右向左循环移动；
 * OpenCliceListener 打开点击暂停/继续。
 */
public class AutoScrollTextView extends TextView implements View.OnClickListener {
	/** 每次重绘移动的像素 */
	private static final float STEP = 2f;
	/** 重绘间隔（毫秒） */
	private static final long FRAME_DELAY = 20;

	private float viewWidth = 0f; // 还没有布局宽度时用的屏幕宽度
	/**
	 * Grows by STEP on each drawn frame. At 2 px every 20 ms, the text moves about 100 px per
	 * second.
	 */
	private float step = 0f; // 已移动的距离
	private boolean isStarting = false;

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 以屏幕宽度作为滚动宽度的后备值，并从右边重新开始
	 */
	public void init(WindowManager windowManager) {
		DisplayMetrics metric = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(metric);
		viewWidth = metric.widthPixels;
		step = 0f;
	}

	public void startScroll() {
		isStarting = true;
		invalidate();
	}

	public void stopScroll() {
		isStarting = false;
		invalidate();
	}

	/**
	 * 点击切换暂停和继续滚动
	 */
	public void OpenCliceListener() {
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (isStarting) {
			stopScroll();
		} else {
			startScroll();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = getText().toString();
		Paint paint = getPaint();
		paint.setColor(getCurrentTextColor());
		float textLength = paint.measureText(text);
		// Before layout, getWidth() is 0, so the screen width set by init is used instead.
		float width = getWidth() > 0 ? getWidth() : viewWidth;
		// 文字整段移出左边后从右边重新进入
		float x = width - step;
		// Example: with a width of 400 and a text 300 px long, once step passes 700 the sum x +
		// textLength drops below 0 and the text restarts at x = 400.
		if (x + textLength < 0) {
			step = 0f;
			x = width;
		}
		// Places the baseline so the text is vertically centred in the view.
		float y = (getHeight() - paint.descent() - paint.ascent()) / 2f;
		canvas.drawText(text, x, y, paint);
		if (isStarting) {
			step += STEP;
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
