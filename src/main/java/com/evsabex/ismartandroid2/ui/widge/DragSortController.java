package com.evsabex.ismartandroid2.ui.widge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * Starts drags on a DragSortListView. A drag may start where the touch hits the drag handle of a
 * row (the row's child with the handle id, or the whole row for id 0); subclasses narrow that in
 * startDragPosition. In ON_DOWN and ON_DRAG mode the drag starts once the finger moves past the
 * touch slop (ON_DRAG: only for a mostly vertical move), so a tap stays a tap; in ON_LONG_PRESS
 * mode it starts after a long press. Rows are never removed by a gesture here.
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

    public static final int ON_DOWN = 0;
    public static final int ON_DRAG = 1;
    public static final int ON_LONG_PRESS = 2;

    private final DragSortListView dslv;
    private final int dragHandleId;
    private final int dragInitMode;
    private final int touchSlop;

    private int hitPosition = -1;
    private int itemX;
    private int itemY;
    private float downX;
    private float downY;
    private Bitmap floatBitmap;

    private final Runnable longPressStart = new Runnable() {
        @Override
        public void run() {
            if (hitPosition != -1) {
                dslv.startDrag(hitPosition, (int) downX - itemX, (int) downY - itemY);
                hitPosition = -1;
            }
        }
    };

    public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
        this.dslv = dslv;
        this.dragHandleId = dragHandleId;
        this.dragInitMode = dragInitMode;
        this.touchSlop = ViewConfiguration.get(dslv.getContext()).getScaledTouchSlop();
    }

    /** The position whose drag may start with this touch, or -1. */
    public int startDragPosition(MotionEvent ev) {
        return dragHandleHitPosition(ev);
    }

    /** The position of the row whose drag handle is under the touch, or -1. */
    public int dragHandleHitPosition(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int touchPosition = dslv.pointToPosition(x, y);
        if (touchPosition == DragSortListView.INVALID_POSITION) {
            return -1;
        }
        View item = dslv.getChildAt(touchPosition - dslv.getFirstVisiblePosition());
        if (item == null) {
            return -1;
        }
        View handle = dragHandleId == 0 ? item : item.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return -1;
        }
        // The handle's bounds in list coordinates.
        Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        View v = handle;
        while (v != dslv && v != null) {
            r.offset(v.getLeft() - v.getScrollX(), v.getTop() - v.getScrollY());
            if (!(v.getParent() instanceof View)) {
                return -1;
            }
            v = (View) v.getParent();
        }
        if (!r.contains(x, y)) {
            return -1;
        }
        itemX = item.getLeft();
        itemY = item.getTop();
        return touchPosition;
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        if (dslv.isDragging()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dslv.removeCallbacks(longPressStart);
                downX = ev.getX();
                downY = ev.getY();
                hitPosition = startDragPosition(ev);
                if (hitPosition != -1 && dragInitMode == ON_LONG_PRESS) {
                    dslv.postDelayed(longPressStart, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (hitPosition != -1) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    boolean pastSlop = Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop;
                    if (dragInitMode == ON_LONG_PRESS) {
                        if (pastSlop) {
                            dslv.removeCallbacks(longPressStart);
                            hitPosition = -1;
                        }
                    } else if (pastSlop && (dragInitMode == ON_DOWN || Math.abs(dy) > Math.abs(dx))) {
                        dslv.startDrag(hitPosition, (int) downX - itemX, (int) downY - itemY);
                        hitPosition = -1;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dslv.removeCallbacks(longPressStart);
                hitPosition = -1;
                break;
        }
        return false;
    }

    /** A picture of the row as it is drawn now. */
    @Override
    public View onCreateFloatView(int position) {
        View row = dslv.getChildAt(position - dslv.getFirstVisiblePosition());
        if (row == null || row.getWidth() == 0 || row.getHeight() == 0) {
            return null;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        ImageView image = new ImageView(dslv.getContext());
        image.setImageBitmap(floatBitmap);
        return image;
    }

    @Override
    public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
    }
}
