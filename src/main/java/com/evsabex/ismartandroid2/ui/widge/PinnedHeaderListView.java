/*
 * Keeps one header view outside the list's children: it is measured in onMeasure, laid out in
 * onLayout and drawn by hand in dispatchDraw on top of the rows. configureHeaderView sets its
 * position and text after every layout, and also on every scroll through an internal scroll
 * listener installed at construction. A scroll listener given by the caller is stored and called
 * from that internal one. The state these steps share is the header's measured size and the
 * headerVisible flag that dispatchDraw reads.
 */
package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Button;
import android.widget.TextView;

import com.evsabex.ismartandroid2.adapter.SectionListAdapter;

/**
 * ListView that keeps the name of the section at its top pinned over the first row, in the view
 * given with setPinnedHeaderView; when the next section arrives its first row pushes the pinned
 * name up. Sections come from a SectionListAdapter (isSectionStart, getSectionName). A section's
 * first row shows the name itself, so nothing is pinned while that row is wholly on screen at the
 * top.
 */
public class PinnedHeaderListView extends ListView {

    private View headerView;
    /**
     * Set only by configureHeaderView and placeHeader; dispatchDraw draws the header only while it
     * is true.
     */
    private boolean headerVisible = false;
    /**
     * Taken from the header's last measure and reused for every layout of it.
     */
    private int headerWidth;
    private int headerHeight;
    private OnScrollListener userScrollListener;

    public PinnedHeaderListView(Context context) {
        super(context);
        init();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Registered through super, so the override below, which only stores the caller's
        // listener, cannot replace it.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (userScrollListener != null) {
                    userScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header is updated first, so it already matches the new first row when the
                // caller hears of the scroll.
                configureHeaderView(firstVisibleItem);
                if (userScrollListener != null) {
                    userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /** The listener still gets every scroll event; the pinned header follows them too. */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        userScrollListener = listener;
    }

    public void setPinnedHeaderView(View view) {
        headerView = view;
        if (headerView != null) {
            // The list is drawn under the header's edge, not cut by it.
            setFadingEdgeLength(0);
        }
        // Asks for a new measure and layout so the header gets its size and first position.
        requestLayout();
    }

    private ListAdapter innerAdapter() {
        ListAdapter adapter = getAdapter();
        // Adding header or footer views makes the list wrap its adapter, so the wrapped one is
        // taken out to reach the SectionListAdapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (headerView != null) {
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            // A fixed positive height in the header's layout params is used exactly; otherwise the
            // header is measured at the height it wants.
            int heightSpec = (lp != null && lp.height > 0)
                    ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // The header spans the list's inner width, from left to right padding.
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            headerView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY), heightSpec);
            headerWidth = headerView.getMeasuredWidth();
            headerHeight = headerView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (headerView != null) {
            // Placed at the top first; configureHeaderView then moves it if the next section is
            // pushing it.
            headerView.layout(0, 0, headerWidth, headerHeight);
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /** Places and fills the pinned header for the given first visible position. */
    public void configureHeaderView(int position) {
        if (headerView == null) {
            return;
        }
        ListAdapter adapter = innerAdapter();
        // Turns a list position into an adapter index; list header rows give negative values and
        // footer rows give values past the count, and both hide the pinned header.
        position -= getHeaderViewsCount();
        if (!(adapter instanceof SectionListAdapter) || position < 0 || position >= adapter.getCount()) {
            headerVisible = false;
            invalidate();
            return;
        }
        SectionListAdapter sections = (SectionListAdapter) adapter;
        View first = getChildAt(0);
        // With no rows there is nothing to follow; a section's first row whose top is not above
        // the top padding already shows the name.
        if (first == null || (sections.isSectionStart(position) && first.getTop() >= getPaddingTop())) {
            headerVisible = false;
            invalidate();
            return;
        }
        TextView title = findText(headerView);
        if (title != null) {
            title.setText(sections.getSectionName(position));
        }
        int y = 0;
        // Push case: when the next row starts a new section and the first row's bottom is above
        // the header's height, the header is raised by the difference, e.g. a 40 px header and a
        // first row ending at 25 px give y = -15.
        if (position + 1 < sections.getCount() && sections.isSectionStart(position + 1)
                && first.getBottom() < headerHeight) {
            y = first.getBottom() - headerHeight;
        }
        placeHeader(y);
        invalidate();
    }

    /** The first plain text view (not a button or switch) in the header. */
    private static TextView findText(View view) {
        // Button is a subclass of TextView, so it is excluded by type here.
        if (view instanceof TextView && !(view instanceof Button)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Searches depth first in child order; the first match at any depth ends the search.
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void placeHeader(int y) {
        // The header is laid out again only when its offset has changed.
        if (headerView.getTop() != y) {
            headerView.layout(0, y, headerWidth, headerHeight + y);
        }
        headerVisible = true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the rows so it covers them, and shifted by the padding because it was laid
        // out from 0, 0.
        super.dispatchDraw(canvas);
        if (headerVisible && headerView != null) {
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + headerView.getTop());
            headerView.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
