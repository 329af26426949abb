/*
 * Lays out keys in a grid of square cells whose size comes from the available width. onMeasure
 * calls placeChildren to rebuild the cells map from the CustomModel tags and measures each child
 * to its cell span; onLayout then positions children from that map. In edit mode onTouchEvent
 * moves a dragged key by translation only; on release dropKey snaps it to a place, moveTo writes
 * that place into the model and saves it, and requestLayout rebuilds the map. Layout, drawing, hit
 * testing and dropping all read the cells map, which is current only after a measure pass.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.evsabex.ismartandroid2.manager.CustomManager;
import com.evsabex.ismartandroid2.model.CustomModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Grid of the custom remote's keys. The grid is getCellCount() cells wide and each key covers
 * LayoutParams.horizontalSize x verticalSize cells at the 1-based cell (x, y) held by its
 * CustomModel tag; a key without a place (x or y 0 or less) takes the first free place. The "add"
 * tile set with setEditView follows the keys.
 * <p>
 * Normal mode: taps and long presses on keys reach the OnChildClickListener. Edit mode: the add
 * tile is hidden, each key shows a delete badge at its top-right corner (a tap on it removes the
 * key and tells the OnViewRemoveListener), and a key dragged to another place moves there, or
 * swaps with the key of the same size that is there. The new places are saved with CustomManager.
 */
public class DragGridLayout extends ViewGroup {

    private static final String TAG = "DragGridLayout";
    /**
     * Width of the grid in cells, and the limit that places and drop targets are clamped to.
     */
    private static final int CELL_COUNT = 8;

    /** Size of a key in cells. */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        /**
         * Both sizes are at least 1; params inflated from XML stay 1 x 1, as no size attributes
         * are read.
         */
        private int horizontalSize = 1;
        private int verticalSize = 1;

        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
            // Cell sizes carry over only from params of this class; any other params become 1 x 1.
            if (source instanceof LayoutParams) {
                horizontalSize = ((LayoutParams) source).horizontalSize;
                verticalSize = ((LayoutParams) source).verticalSize;
            }
        }

        public void setHorizontalSize(int size) {
            horizontalSize = Math.max(1, size);
        }

        public void setVerticalSize(int size) {
            verticalSize = Math.max(1, size);
        }
    }

    public interface OnChildClickListener {
        void OnClickListener(View view);

        boolean OnLongClickListener(View view);
    }

    public interface OnViewRemoveListener {
        void onRemove(View view, DragGridLayout dragGridLayout);
    }

    private OnChildClickListener onChildClickListener;
    private OnViewRemoveListener removeListener;
    private View editView;
    private boolean editMode = false;
    private String deviceId = "";
    /**
     * Pixels, used only when the measure spec gives no width.
     */
    private int childViewWidth = 0;
    /**
     * Lower bound on the grid's rows, and the starting size of the occupancy table.
     */
    private int minRows = 0;

    /** 0-based cell of each child, worked out in onMeasure. */
    private final Map<View, Point> cells = new HashMap<View, Point>();
    private int cellSize = 0;

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint badgeCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private View touchedChild;
    private boolean touchOnBadge = false;
    private float downX;
    private float downY;

    /**
     * Set on every child in onViewAdded, the add tile included, replacing any listener the child
     * had before it was added; it does nothing in edit mode.
     */
    private final OnClickListener childClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!editMode && onChildClickListener != null) {
                onChildClickListener.OnClickListener(v);
            }
        }
    };

    private final OnLongClickListener childLongClick = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!editMode && onChildClickListener != null) {
                return onChildClickListener.OnLongClickListener(v);
            }
            return false;
        }
    };

    public DragGridLayout(Context context) {
        this(context, null);
    }

    public DragGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // Needed for getChildDrawingOrder to be consulted, which draws the dragged key on top.
        setChildrenDrawingOrderEnabled(true);
        badgePaint.setColor(Color.RED);
        badgeCrossPaint.setColor(Color.WHITE);
        badgeCrossPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        badgeCrossPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** The remote device's data map; its "id" names the device in the log. */
    public void setData(Map<String, String> deviceMap) {
        if (deviceMap != null && deviceMap.get("id") != null) {
            // A null map or a missing id keeps the previous value.
            deviceId = deviceMap.get("id");
        }
    }

    /**
     * @param childViewWidth width of one key picture; half of it is a cell when the grid is not
     *                       given a width
     * @param maxY           the lowest row used by a key, so the grid is at least that tall
     */
    public void setParameters(Context context, int childViewWidth, int maxY) {
        this.childViewWidth = childViewWidth;
        // minRows is one more than maxY; a negative maxY clamps to 0, meaning no minimum.
        this.minRows = Math.max(0, maxY + 1);
        requestLayout();
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        onChildClickListener = listener;
    }

    public void setRemoveListener(OnViewRemoveListener listener) {
        removeListener = listener;
    }

    public int getCellCount() {
        return CELL_COUNT;
    }

    /** The "add" tile, placed after the keys and hidden in edit mode. */
    public void setEditView(View view) {
        // Removing the old tile runs onViewRemoved, which clears editView before the new one is
        // stored.
        if (editView != null) {
            removeView(editView);
        }
        editView = view;
        if (view != null) {
            view.setVisibility(editMode ? View.GONE : View.VISIBLE);
            addView(view);
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (editView != null) {
            editView.setVisibility(editMode ? View.GONE : View.VISIBLE);
        }
        touchedChild = null;
        requestLayout();
        invalidate();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Overrides any listener set before the child was added; one set afterwards would bypass
        // OnChildClickListener.
        child.setOnClickListener(childClick);
        child.setOnLongClickListener(childLongClick);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // Keeps a removed view out of the map, so drawing and hit tests no longer find it.
        cells.remove(child);
        if (child == editView) {
            editView = null;
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Makes addView convert foreign params through generateLayoutParams(p), so every child
        // ends up with cell sizes.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    private static LayoutParams paramsOf(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        // A child with foreign params is treated as 1 x 1.
        return lp instanceof LayoutParams ? (LayoutParams) lp : new LayoutParams();
    }

    private static CustomModel modelOf(View child) {
        Object tag = child.getTag();
        return tag instanceof CustomModel ? (CustomModel) tag : null;
    }

    private static boolean isFree(boolean[][] used, int col, int row, int hs, int vs) {
        // Places off the left or right edge or above the top are refused; rows past the end of the
        // table count as free, and mark skips them.
        if (col < 0 || col + hs > CELL_COUNT || row < 0) {
            return false;
        }
        for (int r = row; r < row + vs; r++) {
            for (int c = col; c < col + hs; c++) {
                if (r < used.length && used[r][c]) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void mark(boolean[][] used, int col, int row, int hs, int vs) {
        for (int r = row; r < row + vs && r < used.length; r++) {
            for (int c = col; c < col + hs && c < CELL_COUNT; c++) {
                used[r][c] = true;
            }
        }
    }

    /** Works out every child's cell: stored places first, then the unplaced ones and the add tile. */
    private int placeChildren() {
        cells.clear();
        int count = getChildCount();
        // rowsNeeded is the bottom edge of the lowest placed child, never less than minRows.
        int rowsNeeded = minRows;
        int capacity = minRows + 2;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            LayoutParams lp = paramsOf(child);
            CustomModel model = modelOf(child);
            if (model != null) {
                // capacity ends at least one row past every stored place's bottom, plus the sum of
                // all child heights. Example: minRows 3 and two 1 x 1 keys at y 2 and y 5: start
                // 5, then max(5,3)+1 = 6, then max(6,6)+1 = 7 rows.
                capacity = Math.max(capacity, model.getY() + lp.verticalSize);
            }
            capacity += lp.verticalSize;
        }
        boolean[][] used = new boolean[capacity][CELL_COUNT];
        // Stored places.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            CustomModel model = modelOf(child);
            LayoutParams lp = paramsOf(child);
            // The add tile and keys without a stored place are left for the free-place passes
            // below, which also skip GONE children.
            if (child == editView || child.getVisibility() == View.GONE || model == null
                    || model.getX() <= 0 || model.getY() <= 0) {
                continue;
            }
            int col = model.getX() - 1;
            int row = model.getY() - 1;
            // A stored place that sticks out on the right or overlaps a key placed earlier in
            // child order is ignored; that key then gets the first free place instead.
            if (col + lp.horizontalSize > CELL_COUNT || !isFree(used, col, row, lp.horizontalSize, lp.verticalSize)) {
                continue;
            }
            mark(used, col, row, lp.horizontalSize, lp.verticalSize);
            cells.put(child, new Point(col, row));
            rowsNeeded = Math.max(rowsNeeded, row + lp.verticalSize);
        }
        // Keys without a usable place, then the add tile, take the first free place.
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                boolean isEdit = child == editView;
                // Pass 0 takes every key and pass 1 only the add tile, so the tile is placed only
                // once all keys have theirs.
                if ((pass == 0) == isEdit || child.getVisibility() == View.GONE || cells.containsKey(child)) {
                    continue;
                }
                LayoutParams lp = paramsOf(child);
                Point found = null;
                // Rows step by the key's height and columns by its width, so places align to its
                // own size. Example: a 2 x 2 key tries columns 0, 2, 4, 6 on rows 0, 2, 4 and so
                // on, taking the first free one row by row.
                for (int row = 0; row + lp.verticalSize <= capacity && found == null; row += lp.verticalSize) {
                    for (int col = 0; col + lp.horizontalSize <= CELL_COUNT; col += lp.horizontalSize) {
                        if (isFree(used, col, row, lp.horizontalSize, lp.verticalSize)) {
                            found = new Point(col, row);
                            break;
                        }
                    }
                }
                if (found == null) {
                    // A child with no free place gets no cell and is laid out as an empty box.
                    continue;
                }
                mark(used, found.x, found.y, lp.horizontalSize, lp.verticalSize);
                cells.put(child, found);
                rowsNeeded = Math.max(rowsNeeded, found.y + lp.verticalSize);
            }
        }
        return rowsNeeded;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED || widthSize <= 0) {
            // Example: a 720 px wide spec with no padding gives 90 px cells, so a 2 x 1 key is
            // measured at exactly 180 x 90.
            cellSize = Math.max(1, childViewWidth / 2);
        } else {
            cellSize = Math.max(1, widthSize / CELL_COUNT);
        }
        int rows = placeChildren();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = paramsOf(child);
            child.measure(MeasureSpec.makeMeasureSpec(lp.horizontalSize * cellSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(lp.verticalSize * cellSize, MeasureSpec.EXACTLY));
        }
        int width = resolveSize(CELL_COUNT * cellSize + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(rows * cellSize + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Point cell = cells.get(child);
            if (cell == null || child.getVisibility() == View.GONE) {
                // No free place: kept out of sight.
                child.layout(0, 0, 0, 0);
                continue;
            }
            int left = getPaddingLeft() + cell.x * cellSize;
            int top = getPaddingTop() + cell.y * cellSize;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int badgeRadius(View child) {
        // One sixth of the key's shorter side, at least 1 px; a 90 px key gets 15.
        return Math.max(1, Math.min(child.getWidth(), child.getHeight()) / 6);
    }

    private boolean isKey(View child) {
        return child != editView && child.getVisibility() == View.VISIBLE && cells.containsKey(child);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Badges are drawn after the children so they sit on top, and they include the translation
        // so they follow a dragged key.
        super.dispatchDraw(canvas);
        if (!editMode) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!isKey(child)) {
                continue;
            }
            int radius = badgeRadius(child);
            float cx = child.getRight() + child.getTranslationX() - radius;
            float cy = child.getTop() + child.getTranslationY() + radius;
            canvas.drawCircle(cx, cy, radius, badgePaint);
            float arm = radius * 0.5f;
            canvas.drawLine(cx - arm, cy - arm, cx + arm, cy + arm, badgeCrossPaint);
            canvas.drawLine(cx - arm, cy + arm, cx + arm, cy - arm, badgeCrossPaint);
        }
    }

    private View keyAt(float x, float y) {
        // Searches from the last child, so a later key wins where two overlap; it tests layout
        // bounds, not the translated position.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (isKey(child) && x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
                    && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private boolean onBadge(View child, float x, float y) {
        int radius = badgeRadius(child);
        // Tests the 2r square at the top-right corner around the drawn badge, but only its left
        // and bottom edges; on ACTION_DOWN keyAt has already put the point inside the key.
        return x >= child.getRight() - 2 * radius && y < child.getTop() + 2 * radius;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // The pressed key is drawn last, over the others, without changing the children's order,
        // which places the keys that have no stored place.
        int touched = touchedChild == null ? -1 : indexOfChild(touchedChild);
        if (touched < 0 || i < touched) {
            return i;
        }
        // Example: four children with the touched one at index 1 are drawn in the order 0, 2, 3,
        // 1.
        return i == childCount - 1 ? touched : i + 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // In edit mode the keys are moved, not pressed.
        return editMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editMode) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchedChild = keyAt(downX, downY);
                touchOnBadge = touchedChild != null && onBadge(touchedChild, downX, downY);
                if (touchedChild != null) {
                    // Keeps an enclosing scroller from taking the drag away.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                }
                // Returning false on empty space means the rest of that gesture is not delivered
                // here.
                return touchedChild != null;
            case MotionEvent.ACTION_MOVE:
                if (touchedChild != null && !touchOnBadge) {
                    // Only the translation moves; the layout place is unchanged until the drop.
                    touchedChild.setTranslationX(ev.getX() - downX);
                    touchedChild.setTranslationY(ev.getY() - downY);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (touchedChild != null) {
                    if (touchOnBadge) {
                        // A removal needs both the press and the release on the badge; lifting
                        // elsewhere keeps the key.
                        if (onBadge(touchedChild, ev.getX(), ev.getY())) {
                            removeKey(touchedChild);
                        }
                    } else {
                        dropKey(touchedChild);
                    }
                }
                touchedChild = null;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (touchedChild != null) {
                    touchedChild.setTranslationX(0);
                    touchedChild.setTranslationY(0);
                }
                touchedChild = null;
                invalidate();
                return true;
        }
        return true;
    }

    private void removeKey(View child) {
        // removeView runs onViewRemoved, which drops the key from the cells map before the
        // listener is told.
        removeView(child);
        GLog.d(TAG, "device " + deviceId + ": key removed");
        if (removeListener != null) {
            removeListener.onRemove(child, this);
        }
        requestLayout();
        invalidate();
    }

    private void dropKey(View child) {
        Point from = cells.get(child);
        LayoutParams lp = paramsOf(child);
        // Drop position is taken relative to the content area and includes the drag offset;
        // translation is cleared before any return, so a refused drop snaps back.
        float left = child.getLeft() + child.getTranslationX() - getPaddingLeft();
        float top = child.getTop() + child.getTranslationY() - getPaddingTop();
        child.setTranslationX(0);
        child.setTranslationY(0);
        if (from == null) {
            return;
        }
        // Keys snap to places on their own size's grid, like the places the screen hands out.
        int col = Math.round(left / (cellSize * lp.horizontalSize)) * lp.horizontalSize;
        int row = Math.round(top / (cellSize * lp.verticalSize)) * lp.verticalSize;
        col = Math.max(0, Math.min(CELL_COUNT - lp.horizontalSize, col));
        row = Math.max(0, row);
        if (col == from.x && row == from.y) {
            invalidate();
            return;
        }
        View occupant = null;
        boolean blocked = false;
        // Every other placed child counts, the add tile included; only one key of the same size at
        // exactly the same origin may be swapped, and any other overlap refuses the drop.
        for (Map.Entry<View, Point> e : cells.entrySet()) {
            View other = e.getKey();
            if (other == child) {
                continue;
            }
            Point p = e.getValue();
            LayoutParams olp = paramsOf(other);
            boolean overlaps = p.x < col + lp.horizontalSize && col < p.x + olp.horizontalSize
                    && p.y < row + lp.verticalSize && row < p.y + olp.verticalSize;
            if (!overlaps) {
                continue;
            }
            // Example: a 1 x 1 key dropped on the left cell of a 2 x 1 key overlaps it with a
            // different size, so the drop is refused.
            if (occupant == null && other != editView && p.x == col && p.y == row
                    && olp.horizontalSize == lp.horizontalSize && olp.verticalSize == lp.verticalSize) {
                occupant = other;
            } else {
                blocked = true;
            }
        }
        if (blocked) {
            invalidate();
            return;
        }
        moveTo(child, col, row);
        if (occupant != null) {
            // The swapped key takes the dragged key's old place, which fits because both have the
            // same size.
            moveTo(occupant, from.x, from.y);
        }
        // The next measure rebuilds cells from the models, so these map entries only bridge until
        // then.
        requestLayout();
        invalidate();
    }

    private void moveTo(View child, int col, int row) {
        // A key without a CustomModel tag is not saved, and the next placeChildren gives it the
        // first free place again.
        cells.put(child, new Point(col, row));
        CustomModel model = modelOf(child);
        if (model != null) {
            model.setX(col + 1);
            model.setY(row + 1);
            CustomManager.getInstance().updateCustomByAddress(model);
            GLog.d(TAG, "device " + deviceId + ": key " + model.getName() + " moved to " + (col + 1) + "," + (row + 1));
        }
    }
}
