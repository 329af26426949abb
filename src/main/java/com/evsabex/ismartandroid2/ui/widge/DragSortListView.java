package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.handmark.pulltorefresh.library.PinnedHeaderListView;

/**
 * ListView whose rows can be dragged to a new place. A DragSortController (set as float view
 * manager and touch listener) decides where a drag may start; while dragging, a floating copy of
 * the row follows the finger over the list and the row itself is not drawn. On release the
 * DropListener gets the row's old position and the position under the middle of the floating
 * copy; the listener reorders the data. Section headers can be pinned (see PinnedHeaderListView).
 */
public class DragSortListView extends PinnedHeaderListView {

    /** Gets the move of one row; from and to are adapter positions. */
    public interface DropListener {
        void drop(int from, int to);
    }

    /** Builds, moves and disposes of the floating copy of the dragged row. */
    public interface FloatViewManager {
        View onCreateFloatView(int position);

        /**
         * Called on every move. floatPoint is the top-left corner of the floating view in list
         * coordinates and may be changed to keep it in a region; touchPoint is the finger.
         */
        void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

        void onDestroyFloatView(View floatView);
    }

    private DropListener dropListener;
    private FloatViewManager floatViewManager;

    private View floatView;
    private boolean dragging = false;
    private int srcPosition = INVALID_POSITION;
    private int dragDeltaX;
    private int dragDeltaY;
    private final Point floatPoint = new Point();
    private final Point touchPoint = new Point();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public void setFloatViewManager(FloatViewManager manager) {
        floatViewManager = manager;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Starts dragging the row at position; deltaX/deltaY are the finger's offset from the row's
     * top-left corner. Returns false when no drag could start.
     */
    public boolean startDrag(int position, int deltaX, int deltaY) {
        if (dragging || floatViewManager == null || position < 0 || position >= getCount()) {
            return false;
        }
        View v = floatViewManager.onCreateFloatView(position);
        if (v == null) {
            return false;
        }
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        floatView = v;
        srcPosition = position;
        dragDeltaX = deltaX;
        dragDeltaY = deltaY;
        dragging = true;
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row != null) {
            floatPoint.set(row.getLeft(), row.getTop());
            touchPoint.set(row.getLeft() + deltaX, row.getTop() + deltaY);
        }
        // The list's own tap, long press and scrolling end here.
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        super.onTouchEvent(cancel);
        cancel.recycle();
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
        return true;
    }

    private void moveFloat(int x, int y) {
        touchPoint.set(x, y);
        floatPoint.set(x - dragDeltaX, y - dragDeltaY);
        floatViewManager.onDragFloatView(floatView, floatPoint, touchPoint);
        // Scroll when the finger is near the top or bottom edge.
        int edge = getHeight() / 8;
        if (y < edge) {
            smoothScrollBy(-(edge - y), 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(y - (getHeight() - edge), 0);
        }
        invalidate();
    }

    private int dropPosition() {
        int first = getFirstVisiblePosition();
        int centerY = floatPoint.y + floatView.getHeight() / 2;
        int position = pointToPosition(getWidth() / 2, centerY);
        if (position == INVALID_POSITION && getChildCount() > 0) {
            position = centerY < getChildAt(0).getTop() ? first : getLastVisiblePosition();
        }
        if (position == INVALID_POSITION) {
            position = srcPosition;
        }
        return Math.max(0, Math.min(getCount() - 1, position));
    }

    private void stopDrag(boolean drop) {
        if (!dragging) {
            return;
        }
        int to = dropPosition();
        int from = srcPosition;
        View v = floatView;
        dragging = false;
        floatView = null;
        srcPosition = INVALID_POSITION;
        floatViewManager.onDestroyFloatView(v);
        invalidate();
        if (drop && dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragging) {
            return true;
        }
        if (floatViewManager instanceof DragSortController) {
            ((DragSortController) floatViewManager).onTouch(this, ev);
            if (dragging) {
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveFloat((int) ev.getX(), (int) ev.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveFloat((int) ev.getX(), (int) ev.getY());
                stopDrag(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                stopDrag(false);
                break;
        }
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // The dragged row is shown only as the floating copy.
        if (dragging && srcPosition != INVALID_POSITION
                && getFirstVisiblePosition() + indexOfChild(child) == srcPosition) {
            return false;
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && floatView != null) {
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), floatPoint.y);
            floatView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
