/*
 * Turns a horizontal drag on a list row into a slide of that row's front view, and records which
 * adapter positions are open in a position-keyed set. onInterceptTouchEvent stores the down point,
 * row position and front view and arms a long-press timer. checkSwipeStart then decides on each
 * move whether a swipe begins and cancels the list's own gesture, onTouchEvent moves the front
 * with the finger, and finishSwipe settles it open or closed. layoutChildren reapplies the open
 * set to recycled rows after every layout, and dismiss shifts the set when a row is removed. The
 * down-time fields are shared by interception, touch handling and the delayed long-press runnable,
 * and each ACTION_DOWN resets them.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.evsabex.ismartandroid2.R;

/**
 * ListView whose rows slide left to reveal the buttons under them. A row's front is its child
 * with id R.id.front, or the whole row when it has none; a swipe left moves the front by the row
 * width less the left offset, and opens the row when it went more than half of that way. A tap on
 * a front reaches BaseSwipeListViewListener.onClickFrontView.
 */
public class SwipeListView extends ListView {

    /**
     * checkSwipeStart rejects only SWIPE_ACTION_NONE, so any other value still lets rows slide,
     * while the long-press opening requires exactly this value.
     */
    public static final int SWIPE_ACTION_REVEAL = 0;
    public static final int SWIPE_ACTION_NONE = 3;

    /**
     * May be null; every call through it is guarded.
     */
    private BaseSwipeListViewListener swipeListViewListener;
    private int swipeActionLeft = SWIPE_ACTION_REVEAL;
    /**
     * openTranslation clamps the row width less this offset at zero, so an offset wider than the
     * row leaves the front where it is.
     */
    private float offsetLeft = 0;
    private long animationTime = 200;
    private boolean swipeOpenOnLongPress = true;

    /** Open rows by adapter position. */
    private final SparseBooleanArray opened = new SparseBooleanArray();

    /**
     * Distance in pixels the finger must travel before a move counts as moved or may start a
     * swipe.
     */
    private final int touchSlop;
    /**
     * Down point in list coordinates; every move distance is measured from it.
     */
    private float downX;
    private float downY;
    /**
     * Adapter position under the down point; it is reset to INVALID_POSITION on up or cancel.
     */
    private int downPosition = INVALID_POSITION;
    /**
     * Captured at the down; it stays null when the down missed every row, and then no swipe can
     * start.
     */
    private View downFront;
    /**
     * Set from the moment checkSwipeStart accepts a drag until up or cancel; while it is set,
     * layoutChildren leaves downFront alone.
     */
    private boolean swiping = false;
    /**
     * Set once the finger passes the slop in either direction; it blocks both the long-press open
     * and the tap callback.
     */
    private boolean moved = false;
    private final Runnable longPressOpen = new Runnable() {
        @Override
        public void run() {
            // Opens the row only if the finger stayed within the slop, no swipe started, the down
            // hit a row and the mode is REVEAL.
            if (!swiping && !moved && downPosition != INVALID_POSITION && swipeOpenOnLongPress
                    && swipeActionLeft == SWIPE_ACTION_REVEAL) {
                openAnimate(downPosition);
            }
        }
    };

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        swipeListViewListener = listener;
    }

    /** SWIPE_ACTION_REVEAL or SWIPE_ACTION_NONE (rows do not slide). */
    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    /** How much of the front stays visible when a row is open, in pixels. */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /** Slide time in ms; 0 moves rows at once. */
    public void setAnimationTime(long animationTime) {
        // A negative time becomes 0, so moveFront then jumps without animating.
        this.animationTime = Math.max(0, animationTime);
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    /**
     * Looks the front up in the row on every call; a row without R.id.front slides as a whole.
     */
    private static View frontOf(View row) {
        View front = row.findViewById(R.id.front);
        return front != null ? front : row;
    }

    /**
     * Converts an adapter position to a child index, e.g. first visible 10 and position 12 give
     * child 2; position 9 is off screen and gives null.
     */
    private View rowAt(int position) {
        int index = position - getFirstVisiblePosition();
        if (index < 0 || index >= getChildCount()) {
            return null;
        }
        return getChildAt(index);
    }

    /**
     * Negative distance to the left, e.g. width 720 and offset 120 give -600; before layout the
     * width is 0 and the front does not move.
     */
    private float openTranslation() {
        return -Math.max(0, getWidth() - offsetLeft);
    }

    private void moveFront(View front, float translationX) {
        // Stops any running slide so the new target replaces it instead of competing with it.
        front.animate().cancel();
        if (animationTime == 0) {
            front.setTranslationX(translationX);
        } else {
            front.animate().translationX(translationX).setDuration(animationTime).start();
        }
    }

    public void openAnimate(int position) {
        // The state is recorded even for an off-screen row; layoutChildren applies it once the row
        // is shown.
        opened.put(position, true);
        View row = rowAt(position);
        if (row != null) {
            moveFront(frontOf(row), openTranslation());
        }
    }

    public void closeAnimate(int position) {
        opened.delete(position);
        View row = rowAt(position);
        if (row != null) {
            moveFront(frontOf(row), 0);
        }
    }

    public void closeOpenedItems() {
        // Walks from the end because each closeAnimate removes the current key, and the entries
        // not yet visited keep their indices.
        for (int i = opened.size() - 1; i >= 0; i--) {
            closeAnimate(opened.keyAt(i));
        }
    }

    /**
     * Removes a row that the caller already took out of the data: open states below it move up
     * one position, and the listener's onDismiss refreshes the adapter.
     */
    public void dismiss(int position) {
        // Example: open positions {1, 4, 6} and dismiss(4) give {1, 5}; the dismissed position
        // itself is dropped.
        SparseBooleanArray shifted = new SparseBooleanArray();
        for (int i = 0; i < opened.size(); i++) {
            int p = opened.keyAt(i);
            if (p < position) {
                shifted.put(p, true);
            } else if (p > position) {
                shifted.put(p - 1, true);
            }
        }
        opened.clear();
        for (int i = 0; i < shifted.size(); i++) {
            opened.put(shifted.keyAt(i), true);
        }
        // The view at that position is snapped back without animation so it does not carry the
        // dismissed row's slide.
        View row = rowAt(position);
        if (row != null) {
            View front = frontOf(row);
            front.animate().cancel();
            front.setTranslationX(0);
        }
        if (swipeListViewListener != null) {
            swipeListViewListener.onDismiss(new int[]{position});
        }
    }

    @Override
    protected void layoutChildren() {
        // The parent lays out first so the children match the current positions before their
        // translations are set.
        super.layoutChildren();
        // Recycled rows take the open or closed state of the position they now show.
        int first = getFirstVisiblePosition();
        float open = openTranslation();
        for (int i = 0; i < getChildCount(); i++) {
            View front = frontOf(getChildAt(i));
            // The row under the finger keeps following it.
            if (!(swiping && front == downFront)) {
                // Positions that were never opened read as false and therefore closed.
                front.setTranslationX(opened.get(first + i) ? open : 0);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                moved = false;
                // Gives INVALID_POSITION when the point is not over a row.
                downPosition = pointToPosition((int) downX, (int) downY);
                View row = downPosition == INVALID_POSITION ? null : rowAt(downPosition);
                downFront = row == null ? null : frontOf(row);
                // Drops a pending long-press from an earlier gesture before arming a new one.
                removeCallbacks(longPressOpen);
                postDelayed(longPressOpen, ViewConfiguration.getLongPressTimeout());
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true takes the gesture from the row's children, so the remaining
                // events arrive in onTouchEvent.
                if (checkSwipeStart(ev)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressOpen);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Runs from both interception and onTouchEvent, and returns whether a swipe is now in
     * progress.
     */
    private boolean checkSwipeStart(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
            moved = true;
            removeCallbacks(longPressOpen);
        }
        // Only a mostly horizontal move past the slop counts, e.g. slop 16 with dx -30 and dy 10
        // starts a swipe, while dx -30 and dy 40 is left to the list's scrolling.
        if (!swiping && downFront != null && swipeActionLeft != SWIPE_ACTION_NONE
                && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            boolean isOpen = opened.get(downPosition);
            // Closed rows swipe left to open, open rows swipe right to close.
            if ((dx < 0 && !isOpen) || (dx > 0 && isOpen)) {
                swiping = true;
                // Keeps the parents from taking the rest of this gesture.
                requestDisallowInterceptTouchEvent(true);
                // The list's own tap, long press and scrolling end here.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // Calls the parent class directly so this class's own cancel handling, which would
                // run finishSwipe, is skipped.
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        return swiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Moves that no child consumed come here without passing interception, so the
                // swipe test is repeated here.
                if (!swiping) {
                    checkSwipeStart(ev);
                }
                if (swiping) {
                    // An open row is dragged from its open position, e.g. with an open position of
                    // -600, a drag 200 pixels to the right gives -400.
                    float base = opened.get(downPosition) ? openTranslation() : 0;
                    // Clamped between fully open and closed, so the front never passes either end.
                    float x = Math.max(openTranslation(), Math.min(0, base + ev.getX() - downX));
                    downFront.animate().cancel();
                    downFront.setTranslationX(x);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPressOpen);
                if (swiping) {
                    swiping = false;
                    // A cancel always closes the row; only a real release can open it.
                    finishSwipe(ev.getActionMasked() == MotionEvent.ACTION_UP);
                    downPosition = INVALID_POSITION;
                    return true;
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && !moved
                        && downPosition != INVALID_POSITION && swipeListViewListener != null) {
                    swipeListViewListener.onClickFrontView(downPosition);
                }
                downPosition = INVALID_POSITION;
                break;
        }
        // Lets the list keep its own scrolling, clicks and long presses for touches that are not
        // swipes.
        return super.onTouchEvent(ev);
    }

    /**
     * Opens when the front is past half the open distance, e.g. with -600 a release at -350 opens
     * the row and one at -250 closes it.
     */
    private void finishSwipe(boolean released) {
        float x = downFront.getTranslationX();
        float open = openTranslation();
        if (released && x < open / 2f) {
            openAnimate(downPosition);
        } else {
            closeAnimate(downPosition);
        }
    }
}
