// Replaces the pull-to-refresh library's pinned-header list (com.handmark.pulltorefresh, not served by Maven Central): a ListView whose section adapter can keep the current section header pinned at the top.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView for a {@link SectionedBaseAdapter}. With {@link #setPinHeaders(boolean)} on, the header
 * of the section at the top of the list is drawn over the top edge, and the next header pushes it
 * up as it arrives.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Adapter whose rows are section headers (where {@link #isSectionHeader(int)} is true) and
     * the items after each header. Headers and items are separate view types, so a header view is
     * never recycled into an item row or the other way round.
     */
    public static abstract class SectionedBaseAdapter extends BaseAdapter {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;

        public SectionedBaseAdapter() {
        }

        public abstract boolean isSectionHeader(int position);

        /**
         * @param section the list position of the header (the same as position here)
         */
        public abstract View getSectionHeaderView(int section, int position, View convertView, ViewGroup parent);

        /**
         * @param section the list position of the header above this item, or -1 when there is none
         */
        public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

        /** The position of the header of the section holding this position, or -1. */
        public int getSectionHeaderPosition(int position) {
            for (int i = Math.min(position, getCount() - 1); i >= 0; i--) {
                if (isSectionHeader(i)) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (isSectionHeader(position)) {
                return getSectionHeaderView(position, position, convertView, parent);
            }
            return getItemView(getSectionHeaderPosition(position), position, convertView, parent);
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
        }
    }

    private boolean pinHeaders = false;
    private View pinnedHeader;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPinHeaders(boolean pin) {
        pinHeaders = pin;
        invalidate();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        pinnedHeader = null;
        super.setAdapter(adapter);
    }

    private SectionedBaseAdapter getSectionedAdapter() {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        SectionedBaseAdapter adapter = getSectionedAdapter();
        if (!pinHeaders || adapter == null || getChildCount() == 0) {
            return;
        }
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0 || first >= adapter.getCount()) {
            return;
        }
        int headerPosition = adapter.getSectionHeaderPosition(first);
        if (headerPosition < 0) {
            return;
        }
        // The real header row is fully on screen: nothing to pin.
        if (headerPosition == first && getChildAt(0).getTop() >= getPaddingTop()) {
            return;
        }
        // Header views are one view type, so the last pinned view is rebound for this header.
        View header = adapter.getSectionHeaderView(headerPosition, headerPosition, pinnedHeader, this);
        pinnedHeader = header;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int heightSpec;
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        if (lp != null && lp.height > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

        // The next section's header pushes the pinned one up as it reaches it.
        int offset = getPaddingTop();
        for (int i = 1; i < getChildCount(); i++) {
            int position = first + i;
            if (position < adapter.getCount() && adapter.isSectionHeader(position)) {
                int top = getChildAt(i).getTop();
                if (top < header.getMeasuredHeight() + getPaddingTop()) {
                    offset = top - header.getMeasuredHeight();
                }
                break;
            }
        }
        int saveCount = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight());
        canvas.translate(getPaddingLeft(), offset);
        header.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
