/*
 * Draws a vertical picker that shows the current item of an ArrayWheelAdapter in the middle, with
 * up to two neighbours above and below, and turns finger drags into index changes. onTouchEvent
 * adds up drag distance in scrollDistance and steps currentItem through setCurrentItem each time a
 * full row height is passed. onDraw then shifts every row by the leftover distance, so the text
 * follows the finger. Changing listeners hear every index change, from a drag or from
 * setCurrentItem. Scrolling listeners hear one start per drag, on its first move, and one finish
 * on lift or cancel.
 */
package com.galdevex.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择：显示当前项及上下各两项，上下拖动一项高度换一项。
 * 当前项改变（拖动或 setCurrentItem）时通知 OnWheelChangedListener，
 * 拖动开始、松手时通知 OnWheelScrollListener。
 */
public class WheelView extends View {
	/** 可见项数，当前项在正中 */
	private static final int VISIBLE_ITEMS = 5;

	private ArrayWheelAdapter<?> adapter;
	private int currentItem = 0;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private Paint textPaint;
	private Paint linePaint;
	/**
	 * Row height in pixels, 2.2 times the 16sp text size. It sets both the measured height (five
	 * rows) and the drag distance needed for one item step.
	 */
	private int itemHeight;
	/** 本次拖动中尚未换项的距离 */
	private float scrollDistance;
	/**
	 * Y of the previous touch event, so each move adds only its own delta to scrollDistance.
	 */
	private float lastY;
	/**
	 * True from the first move of a drag until lift or cancel. It keeps the start and finish
	 * notifications paired.
	 */
	private boolean isScrolling;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
				context.getResources().getDisplayMetrics());
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint();
		linePaint.setColor(Color.LTGRAY);
		itemHeight = (int) (textSize * 2.2f);
	}

	/**
	 * A null adapter shows an empty wheel. The current index is kept, so callers set it again
	 * after a new adapter.
	 */
	public void setAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the adapter is ignored. A new index notifies the changing listeners.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		if (adapter != null) {
			for (int i = 0; i < adapter.getItemsCount(); i++) {
				width = Math.max(width, (int) textPaint.measureText(adapter.getItemText(i)));
			}
		}
		// Widest item text plus one row height of margin. For example, a widest text of 120 px and
		// an itemHeight of 77 px give a desired width of 197 px before resolveSize applies the
		// parent's spec.
		width += itemHeight;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		// 当前项上下的分隔线
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		if (adapter == null) {
			return;
		}
		// Half of descent plus ascent is negative, so subtracting it moves the baseline down and
		// centres the text vertically on y instead of resting it there.
		float textOffset = (textPaint.descent() + textPaint.ascent()) / 2f;
		int half = VISIBLE_ITEMS / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			// Rows before the first item or past the last are left blank rather than wrapped.
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// Example: a height of 385 and an itemHeight of 77 give a centerY of 192.5, so the row
			// above the current one (i = -1) centres at 115.5 plus any drag offset.
			float y = centerY + i * itemHeight + scrollDistance - textOffset;
			canvas.drawText(adapter.getItemText(index), getWidth() / 2f, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no items the touch is still consumed, so parents do not get the gesture, but
		// nothing moves and no listener is told.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// A new touch starts with no leftover offset from the previous drag.
			scrollDistance = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!isScrolling) {
				isScrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			scrollDistance += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖动显示前一项，向上拖动显示后一项
			while (scrollDistance >= itemHeight && currentItem > 0) {
				scrollDistance -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (scrollDistance <= -itemHeight && currentItem < adapter.getItemsCount() - 1) {
				scrollDistance += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// 已到第一项或最后一项时不再拖出空白
			if ((currentItem == 0 && scrollDistance > 0)
					|| (currentItem == adapter.getItemsCount() - 1 && scrollDistance < 0)) {
				scrollDistance = 0;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Lifting snaps back to the centred row with no animation. The item reached during the
			// drag stays current.
			scrollDistance = 0;
			invalidate();
			if (isScrolling) {
				isScrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		default:
			break;
		}
		return true;
	}
}
