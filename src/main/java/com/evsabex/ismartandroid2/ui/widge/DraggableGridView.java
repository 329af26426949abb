/*
 * Arranges one child view per adapter item in a grid and handles every touch itself to tell taps
 * from long-press drags. A data change rebuilds all cells from the adapter and ends any drag.
 * Measuring sets the column count that layout then uses. ACTION_DOWN records the cell and posts
 * the long-press runnable, which lifts that cell. Further moves translate the lifted cell with the
 * finger, and ACTION_UP either reorders the children or reports a click. The touch state in
 * downIndex, moved and dragged is shared by these steps and reset by drop and cancelDrag.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Grid of equal cells filled from a DraggableGridViewAdapter, row by row. A tap on a cell reaches
 * the OnItemClickListener. A long press lifts the cell, which then follows the finger; dropping it
 * on another cell moves it to that place (the cells between shift by one) and reports the move to
 * the OnRearrangeListener.
 */
public class DraggableGridView extends ViewGroup {

    /**
     * Scale of a lifted cell in both directions; resetLift sets it back to 1.
     */
    private static final float LIFT_SCALE = 1.1f;

    private DraggableGridViewAdapter<?> adapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    private OnRearrangeListener onRearrangeListener;
    private int cellWidth = 0;
    private int cellHeight = 0;
    /**
     * Written by onMeasure and read by onLayout and getChildDrawingOrder, so layout uses the
     * column count from the last measure; never below 1.
     */
    private int columns = 1;

    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * downIndex is the cell under the last ACTION_DOWN or -1; moved becomes true once the finger
     * passes the touch slop; dragged is the lifted child's index or -1.
     */
    private int downIndex = -1;
    private boolean moved = false;
    private int dragged = -1;

    /**
     * Any change or invalidation of the adapter data rebuilds every cell, which also cancels a
     * drag in progress.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    private final Runnable longPress = new Runnable() {
        @Override
        public void run() {
            // Does nothing if the finger already moved past the slop, a drag is running or no cell
            // was hit.
            if (downIndex != -1 && !moved && dragged == -1) {
                startDrag(downIndex);
            }
        }
    };

    public DraggableGridView(Context context) {
        this(context, null);
    }

    public DraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Without this, getChildDrawingOrder is not consulted and the lifted cell could be drawn
        // under later cells.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
        requestLayout();
    }

    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
        requestLayout();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        onRearrangeListener = listener;
    }

    public void setAdapter(DraggableGridViewAdapter<?> newAdapter) {
        // Stops the old adapter's changes from rebuilding this grid.
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        rebuild();
    }

    private void rebuild() {
        cancelDrag();
        // Each view is built fresh (no convert view), so a child's index equals its adapter
        // position until a drop reorders the children.
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addView(adapter.getView(i, null, this));
            }
        }
        requestLayout();
        invalidate();
    }

    /**
     * For example, with no cell width set and 300 px available this gives 100; with 2 px it gives
     * 1, which keeps the column division in onMeasure from dividing by zero.
     */
    private int effectiveCellWidth(int width) {
        if (cellWidth > 0) {
            return cellWidth;
        }
        // Without a cell width, three columns share the width.
        return Math.max(1, width / 3);
    }

    private int effectiveCellHeight(int cw) {
        // With no cell height set, cells are square.
        return cellHeight > 0 ? cellHeight : cw;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int available = widthSize - getPaddingLeft() - getPaddingRight();
        int cw = effectiveCellWidth(available);
        // An unspecified width carries no usable size, so room for three cells is assumed.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            available = cw * 3;
        }
        // For example, 350 px available with 100 px cells gives 3 columns; the leftover 50 px
        // stays empty.
        columns = Math.max(1, available / cw);
        int ch = effectiveCellHeight(cw);
        int count = getChildCount();
        // Ceiling division: 7 cells in 3 columns need 3 rows.
        int rows = (count + columns - 1) / columns;
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
        }
        int width = resolveSize(columns * cw + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(rows * ch + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cw = effectiveCellWidth(getWidth() - getPaddingLeft() - getPaddingRight());
        int ch = effectiveCellHeight(cw);
        for (int i = 0; i < getChildCount(); i++) {
            // Cell i goes to column i % columns and row i / columns; with 3 columns, cell 4 sits
            // in column 1 of row 1.
            int left = getPaddingLeft() + (i % columns) * cw;
            int top = getPaddingTop() + (i / columns) * ch;
            getChildAt(i).layout(left, top, left + cw, top + ch);
        }
    }

    /** Index of the cell under the point, or -1. */
    private int indexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            // The lifted cell is skipped so that the hit under the finger is the cell beneath it.
            if (i == dragged) {
                continue;
            }
            View child = getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && x >= child.getLeft() && x < child.getRight()
                    && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The lifted cell is drawn last, over the others.
        if (dragged < 0 || dragged >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return dragged;
        }
        return i >= dragged ? i + 1 : i;
    }

    private void startDrag(int index) {
        dragged = index;
        View child = getChildAt(index);
        child.setScaleX(LIFT_SCALE);
        child.setScaleY(LIFT_SCALE);
        // Keeps scrolling parents from taking over the gesture while the cell follows the finger.
        getParent().requestDisallowInterceptTouchEvent(true);
        invalidate();
    }

    private void cancelDrag() {
        removeCallbacks(longPress);
        if (dragged >= 0 && dragged < getChildCount()) {
            resetLift(getChildAt(dragged));
        }
        dragged = -1;
        downIndex = -1;
    }

    private static void resetLift(View child) {
        child.setTranslationX(0);
        child.setTranslationY(0);
        child.setScaleX(1f);
        child.setScaleY(1f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Cells are plain pictures: the grid handles every touch itself.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                downIndex = indexAt(downX, downY);
                if (downIndex != -1) {
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, moved stays true for the rest of the gesture, so neither a
                // click nor a long-press lift can follow.
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    if (!moved) {
                        moved = true;
                        removeCallbacks(longPress);
                    }
                }
                if (dragged != -1) {
                    View child = getChildAt(dragged);
                    // The offset is measured from the down point, so the cell keeps the spot under
                    // the finger where it was pressed.
                    child.setTranslationX(ev.getX() - downX);
                    child.setTranslationY(ev.getY() - downY);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(longPress);
                if (dragged != -1) {
                    drop(ev.getX(), ev.getY());
                } else if (!moved && downIndex != -1 && onItemClickListener != null) {
                    int index = downIndex;
                    downIndex = -1;
                    playSoundEffect(android.view.SoundEffectConstants.CLICK);
                    // No AdapterView is passed as parent, and the id given is the child index.
                    onItemClickListener.onItemClick(null, getChildAt(index), index, index);
                }
                downIndex = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                cancelDrag();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void drop(float x, float y) {
        int from = dragged;
        // Computed while dragged is still set, so the lifted cell cannot be its own target; a drop
        // outside every cell leaves the order unchanged.
        int to = indexAt(x, y);
        View child = getChildAt(from);
        resetLift(child);
        dragged = -1;
        downIndex = -1;
        if (to != -1 && to != from) {
            // The cell moves to the target place; cells between shift by one.
            removeViewAt(from);
            addView(child, to);
            requestLayout();
            if (onRearrangeListener != null) {
                onRearrangeListener.onRearrange(from, to);
            }
        }
        invalidate();
    }
}
