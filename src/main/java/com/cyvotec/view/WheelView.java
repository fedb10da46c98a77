/*
 * Vertical picker over the integers minValue to maxValue, tracked as a zero-based currentItem.
 * Touch drags feed scrollBy, which builds a pixel offset and steps currentItem each time the
 * offset passes half an item. Each step reaches the changed listeners through setCurrentItem.
 * onDraw paints items around currentItem shifted by that offset, and on release the offset snaps
 * back to 0. Scroll listeners hear when a drag starts and ends.
 */
package com.cyvotec.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cyvotec.activity.R;
import com.cyvotec.adapter.OnWheelChangedListener;
import com.cyvotec.adapter.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 滚轮: shows the numbers min..max (item i is min + i), the current item in the middle band and
 * two neighbours above and below. A vertical drag turns it one item per item height.
 */
public class WheelView extends View {

	/**
	 * Rows counted for the measured height: the current one plus two on each side.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private int minValue = 0;
	private int maxValue = 9;
	/**
	 * Null means values are drawn with String.valueOf.
	 */
	private String format;
	private String label;
	private boolean cyclic = false;
	private int currentItem = 0;

	private Paint paint;
	private Drawable centerDrawable;
	/**
	 * Always twice the text size; set only in setTextSize.
	 */
	private int itemHeight;

	private boolean scrolling = false;
	private float lastTouchY;
	/**
	 * Pixel shift of the drawn items during a drag; scrollBy keeps it within about half an item,
	 * and release sets it to 0.
	 */
	private float scrollOffset = 0;

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		// 20 sp converted to pixels for this screen; this also sets itemHeight.
		setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, context.getResources().getDisplayMetrics()));
	}

	/**
	 * The numbers shown, min..max, each written with format (e.g. "%02d"; null = plain). The
	 * current item is kept inside the new range.
	 */
	public void setRange(int min, int max, String format) {
		this.minValue = min;
		this.maxValue = max;
		this.format = format;
		// Shrinking the range pulls currentItem to the new last item: item 7 with a new range 0..5
		// becomes 5. The index is kept, not the value, so raising min from 0 to 3 turns a shown 2
		// into 5.
		if (currentItem > getItemCount() - 1) {
			setCurrentItem(getItemCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	/** Text drawn right of the current item, e.g. "年". */
	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setTextSize(int size) {
		paint.setTextSize(size);
		itemHeight = size * 2;
		requestLayout();
		invalidate();
	}

	public int getItemCount() {
		// Zero or negative when max is below min; setCurrentItem then does nothing.
		return maxValue - minValue + 1;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Index of the item to show (value = min + index): wraps round when cyclic, else is kept in
	 * range. Changed listeners hear of every change.
	 */
	public void setCurrentItem(int index) {
		int count = getItemCount();
		if (count <= 0) {
			return;
		}
		if (cyclic) {
			// The double modulo keeps negatives in range: with count 10, index -1 gives 9 and
			// index 12 gives 2.
			index = ((index % count) + count) % count;
		} else {
			// Clamped: index -3 gives 0, and 15 with count 10 gives 9.
			index = Math.max(0, Math.min(index, count - 1));
		}
		// Listeners get the old and new index, not values, and hear nothing when the index is
		// unchanged.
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

	private String getItemText(int index) {
		int value = minValue + index;
		// Locale.US keeps ASCII digits whatever the device locale is.
		return format == null ? String.valueOf(value) : String.format(Locale.US, format, value);
	}

	private float getLabelWidth() {
		// A quarter of the text size separates the label from the number, the same gap onDraw
		// uses.
		return label == null ? 0 : paint.measureText(label) + paint.getTextSize() / 4;
	}

	private float getTextWidth() {
		// Only the first and last values are measured, and the wider of the two sets the text
		// column.
		return Math.max(paint.measureText(getItemText(0)), paint.measureText(getItemText(getItemCount() - 1)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width adds one text size of padding; height asks for five rows, so 60 px text gives item
		// height 120 and 600 px.
		int width = (int) Math.ceil(getTextWidth() + getLabelWidth() + paint.getTextSize());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The highlighted band is one item high and centred vertically.
		int centerY = getHeight() / 2;
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);

		int count = getItemCount();
		float textWidth = getTextWidth();
		// The number column and the label are centred together across the width.
		float left = (getWidth() - textWidth - getLabelWidth()) / 2;
		// Offset from a row's centre to its baseline, so text sits vertically centred on its row.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		paint.setTextAlign(Paint.Align.CENTER);
		// one extra row each side fills the gap left while a drag is between two items
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				// Cyclic wheels wrap, so rows past the end show the start; other wheels leave
				// those rows blank.
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Only the row at offset 0 from currentItem is black, even while a drag has shifted
			// it.
			paint.setColor(i == 0 ? 0xFF000000 : 0xFF777777);
			canvas.drawText(getItemText(index), left + textWidth / 2, centerY + i * itemHeight + scrollOffset + baseline, paint);
		}
		if (label != null) {
			paint.setColor(0xFF000000);
			paint.setTextAlign(Paint.Align.LEFT);
			// The label stays on the centre line and does not move with the drag.
			canvas.drawText(label, left + textWidth + paint.getTextSize() / 4, centerY + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag once it starts on
				// the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scrolling) {
				// The first MOVE of a gesture fires onScrollingStarted once; the flag blocks
				// repeats.
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			// Movement since the last event, so scrollBy gets small deltas.
			scrollBy(event.getY() - lastTouchY);
			lastTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// There is no settle animation: the partial offset is dropped and currentItem stays
			// where scrollBy left it.
			scrollOffset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		// Consumes every event, so MOVE and UP keep arriving.
		return true;
	}

	/**
	 * Moves the items by dy pixels: down shows earlier items, up later ones. Past half an item the
	 * current item steps; a wheel that is not cyclic stops at its ends.
	 */
	private void scrollBy(float dy) {
		int count = getItemCount();
		scrollOffset += dy;
		// Dragging down past half an item steps to the previous item and takes one item height off
		// the offset: item height 80 and offset 50 give offset -30 and the item before. The loop
		// covers fast drags that pass several items in one event.
		while (scrollOffset > itemHeight / 2f && (cyclic || currentItem > 0)) {
			scrollOffset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		while (scrollOffset < -itemHeight / 2f && (cyclic || currentItem < count - 1)) {
			scrollOffset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		// At the ends of a non-cyclic wheel, the offset cannot pull past the first or last item.
		if (!cyclic && ((currentItem == 0 && scrollOffset > 0) || (currentItem == count - 1 && scrollOffset < 0))) {
			scrollOffset = 0;
		}
		invalidate();
	}
}
