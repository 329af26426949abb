/*
 * Paints the adapter's row views straight onto its own canvas instead of adding them as children:
 * each row is measured and laid out against a detached FrameLayout, then drawn into its slot.
 * Drawing, touch and animation share two values: currentItem and scrollingOffset, the pixel shift
 * of the rows from rest. Only doScroll moves them during a gesture, and it steps currentItem each
 * time the offset passes half a row. Drags feed doScroll from the GestureDetector, while flings
 * and animated moves feed it from a Scroller read in computeScroll. A finished fling is followed
 * by justify, which animates the leftover offset to zero and then reports the end to the scrolling
 * listeners.
 */
package com.evsabex.ismartandroid2.ui.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel picker. It shows visibleItems rows of its adapter around the selected row, which
 * sits in the middle between two lines. Dragging or flinging moves the rows; when the wheel comes
 * to rest the nearest row is centred and becomes the selected one. A tap on a row above or below
 * the middle scrolls that row to the middle. A cyclic wheel wraps around at both ends.
 */
public class WheelView extends View {
	private static final int DEF_VISIBLE_ITEMS = 5;
	private static final int MIN_ITEM_HEIGHT_DP = 36;
	private static final int MIN_WIDTH_DP = 64;
	/**
	 * Milliseconds for an animated move; justify uses half of it.
	 */
	private static final int SCROLL_DURATION = 300;
	/** Rows kept built beyond this many are dropped (the cache is rebuilt on demand). */
	private static final int MAX_CACHED_ITEMS = 40;

	/**
	 * While set, it has dataObserver registered, so adapter changes clamp the selection and
	 * rebuild the rows.
	 */
	private WheelViewAdapter viewAdapter;
	/**
	 * Row in the middle slot. setCurrentItem, doScroll and clampCurrentItem keep it within
	 * 0..count-1, and it is 0 when there are no rows.
	 */
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private boolean isCyclic = false;

	/** Height of one row slot, 0 until computed. */
	private int itemHeight = 0;
	/** Pixels the rows are shifted down from their rest position; kept within half a row. */
	private int scrollingOffset = 0;

	/**
	 * Set from the first drag, fling or animated scroll until finishScrolling, so listeners get
	 * one start and one end per gesture.
	 */
	private boolean isScrollingPerformed;
	/**
	 * Together with isJustifying, this tells computeScroll that the Scroller is driving the rows
	 * and what follows when it ends: justify after a fling, finishScrolling after a justify.
	 */
	private boolean isFlinging;
	private boolean isJustifying;
	/**
	 * Scroller Y already applied. It is reset to 0 each time the Scroller is restarted from 0.
	 */
	private int lastScrollY;
	/**
	 * Fraction of a pixel of drag not yet applied; cleared on each touch down.
	 */
	private float dragRemainder;

	/**
	 * Row views keyed by adapter index, wrapped on a cyclic wheel. They are reused from frame to
	 * frame until a data, size or mode change clears the cache.
	 */
	private final SparseArray<View> itemCache = new SparseArray<View>();
	/**
	 * Never attached to the window; it is only handed to the adapter as the parent when rows are
	 * built.
	 */
	private FrameLayout itemsParent;
	private GestureDetector gestureDetector;
	private Scroller scroller;

	private Paint linePaint;
	private Paint topShadePaint;
	private Paint bottomShadePaint;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	/**
	 * Both kinds of change are handled the same way: clamp the selection, drop cached rows and
	 * measure again.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			onDataChanged();
		}

		@Override
		public void onInvalidated() {
			onDataChanged();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		itemsParent = new FrameLayout(context);
		gestureDetector = new GestureDetector(context, gestureListener);
		// GestureDetector stops reporting scrolls and taps once a long press fires, so with long
		// press on, a slow drag would freeze.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);

		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setColor(0xFFB5B5B5);
		// At least one pixel wide, even on low-density screens.
		linePaint.setStrokeWidth(Math.max(1f, dp(1)));
		topShadePaint = new Paint();
		bottomShadePaint = new Paint();
		setClickable(true);
	}

	// ------------------------------------------------------------------ public API

	public int getVisibleItems() {
		return visibleItems;
	}

	/**
	 * Number of rows the wheel is tall (odd numbers keep the selected row in the middle).
	 */
	public void setVisibleItems(int count) {
		// Counts below 1 become 1. With an even count, such as 4, the view is 4 slots tall and the
		// middle slot is centred, so half rows show at the top and bottom.
		visibleItems = Math.max(1, count);
		requestLayout();
		invalidate();
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The old adapter is released first, so its changes stop reaching this wheel.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (this.viewAdapter != null) {
			this.viewAdapter.registerDataSetObserver(dataObserver);
		}
		// The selection is kept if it still fits the new adapter. Clearing the caches also resets
		// itemHeight, so the slot height is measured again from the new rows.
		clampCurrentItem();
		invalidateWheel(true);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Selects row index. Out-of-range indexes wrap on a cyclic wheel and are ignored otherwise.
	 * With animated the rows scroll to it; otherwise the selection jumps and the changing
	 * listeners are told at once.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (isCyclic) {
				// Example: with count 12, index -1 gives ((-1 % 12) + 12) % 12 = 11, and index 14
				// gives 2.
				index = ((index % count) + count) % count;
			} else {
				return;
			}
		}
		if (index == currentItem) {
			return;
		}
		if (animated) {
			int shift = index - currentItem;
			// A cyclic wheel takes the shorter way round. Example: count 12, moving from 11 to 1
			// gives shift -10, which becomes 2, so the rows pass the end moving forward two rows.
			if (isCyclic) {
				int wrapped = shift > 0 ? shift - count : shift + count;
				if (Math.abs(wrapped) < Math.abs(shift)) {
					shift = wrapped;
				}
			}
			// Here the changing listeners are told row by row, as doScroll passes each row.
			scroll(shift, SCROLL_DURATION);
		} else {
			// The jump drops any leftover drag offset, so the new row is drawn centred.
			scrollingOffset = 0;
			int old = currentItem;
			currentItem = index;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public boolean isCyclic() {
		return isCyclic;
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidateWheel(false);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		if (listener != null) {
			changingListeners.add(listener);
		}
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		if (listener != null) {
			scrollingListeners.add(listener);
		}
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	/**
	 * Redraws the rows; with clearCaches they are rebuilt from the adapter.
	 */
	public void invalidateWheel(boolean clearCaches) {
		// Both branches drop the cached row views. Only clearCaches also forces the slot height to
		// be measured again and a new layout pass.
		if (clearCaches) {
			itemCache.clear();
			itemHeight = 0;
			requestLayout();
		} else {
			itemCache.clear();
		}
		invalidate();
	}

	/**
	 * Scrolls by itemsToScroll rows (positive: towards higher indexes) over time ms.
	 */
	public void scroll(int itemsToScroll, int time) {
		int h = getItemHeight();
		// A running fling or justify is cut short, and lastScrollY restarts from 0 to match the
		// new Scroller run.
		scroller.forceFinished(true);
		lastScrollY = 0;
		isFlinging = false;
		// Marking the run as justifying makes its end go through the offset check in
		// onScrollerFinished.
		isJustifying = true;
		startScrolling();
		// Moving to higher indexes shifts the rows up, hence the minus; subtracting
		// scrollingOffset also takes up the current shift. Example: h 100, offset 30, 2 rows gives
		// a target of -230, and doScroll ends with offset 0 and currentItem up by 2.
		scroller.startScroll(0, 0, 0, -itemsToScroll * h - scrollingOffset, time);
		invalidate();
	}

	// ------------------------------------------------------------------ listeners

	protected void notifyChangingListeners(int oldValue, int newValue) {
		// Listeners are called on a copy, so one may remove itself from inside its callback; the
		// two methods below do the same.
		for (OnWheelChangedListener listener : new LinkedList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	protected void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : new LinkedList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingStarted(this);
		}
	}

	protected void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : new LinkedList<OnWheelScrollListener>(scrollingListeners)) {
			listener.onScrollingFinished(this);
		}
	}

	/**
	 * The guard stops a fling that follows a drag from reporting a second start.
	 */
	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	private void finishScrolling() {
		// Clearing both flags makes computeScroll stop reading the Scroller.
		isFlinging = false;
		isJustifying = false;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			notifyScrollingListenersAboutEnd();
		}
		invalidate();
	}

	// ------------------------------------------------------------------ data

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void onDataChanged() {
		clampCurrentItem();
		itemCache.clear();
		requestLayout();
		invalidate();
	}

	/**
	 * A selection past the end of a shrunk list moves to the last row.
	 */
	private void clampCurrentItem() {
		int count = getItemsCount();
		if (count == 0) {
			currentItem = 0;
			scrollingOffset = 0;
		} else if (currentItem >= count) {
			int old = currentItem;
			currentItem = isCyclic ? currentItem % count : count - 1;
			notifyChangingListeners(old, currentItem);
		}
	}

	/**
	 * Row view for index (wrapped on a cyclic wheel), or null for a slot with no row.
	 */
	private View getItemView(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (isCyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return null;
		}
		View view = itemCache.get(index);
		if (view == null) {
			// Past the limit the whole cache is dropped instead of trimmed, and the visible rows
			// are rebuilt on the calls that follow.
			if (itemCache.size() > MAX_CACHED_ITEMS) {
				itemCache.clear();
			}
			// The adapter is never offered a cached view. A null result is not cached, so the
			// adapter is asked again next time.
			view = viewAdapter.getItem(index, null, itemsParent);
			if (view != null) {
				itemCache.put(index, view);
			}
		}
		return view;
	}

	private int getContentWidth() {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		return w > 0 ? w : 0;
	}

	private void measureItem(View view, int width) {
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	/**
	 * Slot height: the tallest of the selected row and its neighbours, at least 36dp.
	 */
	private int getItemHeight() {
		// 0 means not yet computed; invalidateWheel(true) and onSizeChanged reset it to 0.
		if (itemHeight != 0) {
			return itemHeight;
		}
		int h = (int) dp(MIN_ITEM_HEIGHT_DP);
		int count = getItemsCount();
		if (count > 0) {
			// Only the selected row and its two neighbours are measured, at the current content
			// width. Before the first layout that width is 0, so the rows are measured at their
			// natural width.
			for (int i = currentItem - 1; i <= currentItem + 1; i++) {
				View v = getItemView(i);
				if (v != null) {
					measureItem(v, getContentWidth());
					h = Math.max(h, v.getMeasuredHeight());
				}
			}
			// With no rows, the 36dp floor is returned but not stored, so the height is measured
			// again once rows arrive.
			itemHeight = h;
		}
		return h;
	}

	// ------------------------------------------------------------------ layout and drawing

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = getItemHeight();
		// Example: 40 px slots, 5 visible rows and no padding ask for 200 px. The width is the
		// widest of the rows that would be visible, at least 64dp.
		int desiredHeight = h * visibleItems + getPaddingTop() + getPaddingBottom();
		int desiredWidth = (int) dp(MIN_WIDTH_DP);
		int half = visibleItems / 2;
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View v = getItemView(i);
			if (v != null) {
				measureItem(v, 0);
				desiredWidth = Math.max(desiredWidth, v.getMeasuredWidth());
			}
		}
		desiredWidth += getPaddingLeft() + getPaddingRight();
		desiredWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());
		desiredHeight = Math.max(desiredHeight, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec),
				resolveSize(desiredHeight, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size changes the width that rows are measured at, so the cached rows and slot
		// height are rebuilt before the fades are fitted to the new middle slot.
		itemCache.clear();
		itemHeight = 0;
		updateShaders();
	}

	private void updateShaders() {
		int h = getItemHeight();
		float centerTop = getHeight() / 2f - h / 2f;
		float centerBottom = getHeight() / 2f + h / 2f;
		// The fades are built only when there is room above the middle slot.
		if (centerTop > 0) {
			topShadePaint.setShader(new LinearGradient(0, 0, 0, centerTop, 0xCCFFFFFF, 0x00FFFFFF,
					Shader.TileMode.CLAMP));
			bottomShadePaint.setShader(new LinearGradient(0, getHeight(), 0, centerBottom, 0xCCFFFFFF,
					0x00FFFFFF, Shader.TileMode.CLAMP));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int width = getContentWidth();
		// The middle of the padded area; the selected slot is centred on it.
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		if (getItemsCount() > 0 && width > 0) {
			// One extra row on each side, so a row sliding in during a scroll is already drawn at
			// the edge. Example: 5 visible rows draw offsets -3..3, which is seven rows, clipped
			// to the padded area.
			int half = visibleItems / 2 + 1;
			for (int i = -half; i <= half; i++) {
				View item = getItemView(currentItem + i);
				if (item == null) {
					continue;
				}
				measureItem(item, width);
				int mh = item.getMeasuredHeight();
				item.layout(0, 0, width, mh);
				// Slot i lies i rows from the middle, moved by scrollingOffset. A row shorter than
				// the slot is centred in it by (h - mh) / 2 in the translate below.
				int slotTop = centerY - h / 2 + i * h + scrollingOffset;
				canvas.save();
				canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width,
						getHeight() - getPaddingBottom());
				canvas.translate(getPaddingLeft(), slotTop + (h - mh) / 2);
				item.draw(canvas);
				canvas.restore();
			}
		}
		float top = centerY - h / 2f;
		float bottom = centerY + h / 2f;
		// The fades cover everything above and below the middle slot, and the two lines then mark
		// its edges.
		if (topShadePaint.getShader() != null) {
			canvas.drawRect(0, 0, getWidth(), top, topShadePaint);
			canvas.drawRect(0, bottom, getWidth(), getHeight(), bottomShadePaint);
		}
		canvas.drawLine(getPaddingLeft(), top, getWidth() - getPaddingRight(), top, linePaint);
		canvas.drawLine(getPaddingLeft(), bottom, getWidth() - getPaddingRight(), bottom, linePaint);
	}

	// ------------------------------------------------------------------ scrolling

	/**
	 * Moves the rows by delta pixels (positive: down, towards lower indexes). Each time the
	 * shift passes half a row the selection steps by one row.
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			scrollingOffset = 0;
			return;
		}
		int h = getItemHeight();
		scrollingOffset += delta;
		int old = currentItem;
		int pos = currentItem;
		// Example: h 100 and currentItem 5. A delta of 130 passes 50, so pos becomes 4 and the
		// offset 30: the row above is now in the middle, shifted down 30 px.
		while (scrollingOffset > h / 2) {
			// A non-cyclic wheel stops at the first or last row and keeps the extra offset, which
			// the clamp below limits.
			if (!isCyclic && pos == 0) {
				break;
			}
			pos--;
			scrollingOffset -= h;
		}
		while (scrollingOffset < -h / 2) {
			if (!isCyclic && pos == count - 1) {
				break;
			}
			pos++;
			scrollingOffset += h;
		}
		if (isCyclic) {
			// Stepping can leave pos at -1 or count, so it is wrapped afterwards.
			pos = ((pos % count) + count) % count;
		} else {
			// At either end the rows give way by at most half a row.
			if (pos == 0 && scrollingOffset > h / 2) {
				scrollingOffset = h / 2;
			}
			if (pos == count - 1 && scrollingOffset < -h / 2) {
				scrollingOffset = -h / 2;
			}
		}
		// Listeners hear one change per call, with the old and new index, even if several rows
		// were passed.
		if (pos != old) {
			currentItem = pos;
			notifyChangingListeners(old, pos);
		}
		invalidate();
	}

	/**
	 * Brings the nearest row back to the middle, then reports the end of scrolling.
	 */
	private void justify() {
		scroller.forceFinished(true);
		isFlinging = false;
		if (scrollingOffset != 0) {
			isJustifying = true;
			lastScrollY = 0;
			// Moves by -scrollingOffset, so an offset of 30 animates 30 px upward back to rest.
			scroller.startScroll(0, 0, 0, -scrollingOffset, SCROLL_DURATION / 2);
			invalidate();
		} else {
			finishScrolling();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Runs only while a fling or justify owns the Scroller; drags change the offset directly.
		if (!isFlinging && !isJustifying) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int currY = scroller.getCurrY();
			// Scroller positions count from the start, so only the change since the last frame
			// goes to doScroll.
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				onScrollerFinished();
			} else {
				// Requests the next frame, so this method runs again until the Scroller finishes.
				postInvalidateOnAnimation();
			}
		} else {
			onScrollerFinished();
		}
	}

	private void onScrollerFinished() {
		if (isFlinging) {
			justify();
		} else if (isJustifying) {
			// A leftover of one pixel or less is dropped; a larger one is justified again.
			if (scrollingOffset != 0 && Math.abs(scrollingOffset) > 1) {
				justify();
			} else {
				scrollingOffset = 0;
				finishScrolling();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the wheel is disabled or empty, so they do not reach
		// views underneath.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// A touch down stops any fling or justify where it is, and the offset is left as it
			// stands.
			scroller.forceFinished(true);
			isFlinging = false;
			isJustifying = false;
			dragRemainder = 0;
			break;
		default:
			break;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		int action = event.getAction();
		// This is checked after the detector so that a fling it started on release is seen. A
		// fling justifies itself when its Scroller ends; a plain drag is settled here.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isFlinging
				&& !isJustifying) {
			if (isScrollingPerformed || scrollingOffset != 0) {
				justify();
			}
		}
		// Always reports the event as handled.
		return handled || true;
	}

	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// Sub-pixel moves are summed so slow drags are not lost to rounding.
			dragRemainder += -distanceY;
			// Example: three moves of 0.4 px apply 0, 0 and then 1 px, leaving 0.2.
			int delta = (int) dragRemainder;
			dragRemainder -= delta;
			if (delta != 0) {
				doScroll(delta);
			}
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			isFlinging = true;
			isJustifying = false;
			int maxY = 0x7FFFFFF;
			// A vertical-only fling from 0 within wide bounds; computeScroll passes its progress
			// to doScroll.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -maxY, maxY);
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int h = getItemHeight();
			int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
			// Rows from the middle to the tap, counting the current shift. Example: h 40, centerY
			// 100, offset 0 and a tap at y 185 give round(85 / 40) = 2, so the wheel scrolls two
			// rows toward higher indexes.
			int rows = Math.round((e.getY() - centerY - scrollingOffset) / (float) h);
			if (rows != 0) {
				int target = currentItem + rows;
				int count = getItemsCount();
				// A tap on the middle row, or past either end of a non-cyclic wheel, is passed on
				// as a click instead.
				if (isCyclic || (target >= 0 && target < count)) {
					scroll(rows, SCROLL_DURATION);
					return true;
				}
			}
			performClick();
			return true;
		}
	};

	private float dp(float value) {
		// Converts density-independent pixels to pixels for this screen.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
