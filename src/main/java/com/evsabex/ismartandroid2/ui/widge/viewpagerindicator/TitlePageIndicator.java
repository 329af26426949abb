/*
 * Draws up to three page titles and an underline on each frame from currentPage, pageOffset and
 * scrollState, which the ViewPager updates through the page-change callbacks registered in
 * setViewPager. onPageScrolled supplies the page and the fraction while the pages move,
 * onPageSelected moves the page only while the pager is idle, and every callback is passed on to
 * the outside listener. Titles come from the pager's adapter, so nothing is drawn until a pager
 * with a non-empty adapter is set. Taps turn pages through the pager, and the new state comes back
 * through the same callbacks.
 */
package com.evsabex.ismartandroid2.ui.widge.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.evsabex.ismartandroid2.R;

/**
 * Strip of page titles over a ViewPager: the current page's title in the middle, the previous and
 * next titles half a width to the left and right, kept inside the edges, all sliding with the
 * pages while they are dragged. A line under the strip marks the current title. Tapping the left or
 * right third of the strip turns to the previous or next page. Page changes are passed on to the
 * listener set with setOnPageChangeListener.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Null until setViewPager is called; pageCount then treats it as zero pages.
     */
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Left page of the pair on screen while scrolling; onDraw clamps it into the page range.
     */
    private int currentPage = 0;
    /**
     * Fraction from 0 to 1 of the way from currentPage toward the next page.
     */
    private float pageOffset = 0f;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint footerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Smallest content height, taken from a dimension resource.
     */
    private final int defaultHeight;
    /**
     * Used both as the underline's stroke width and as the space kept free under the text.
     */
    private final float footerHeight;
    /**
     * Gap kept at the edges for side titles and added on each side of the underline.
     */
    private final float titlePadding;

    public TitlePageIndicator(Context context) {
        this(context, null);
    }

    public TitlePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Text size uses scaledDensity so it follows the user's font scale, while the gaps use
        // density.
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        defaultHeight = context.getResources().getDimensionPixelSize(R.dimen.title_page_indicator_height);
        footerHeight = 2 * density;
        titlePadding = 8 * density;
        textPaint.setTextSize(15 * scaledDensity);
        textPaint.setShadowLayer(2 * density, 0, density, Color.argb(0x80, 0, 0, 0));
        footerPaint.setColor(Color.WHITE);
        footerPaint.setStrokeWidth(footerHeight);
    }

    public void setViewPager(ViewPager pager) {
        // Setting the same pager again returns early so the listener is not registered twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            // Unregisters from the old pager so it stops moving this strip.
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            currentPage = pager.getCurrentItem();
        }
        pageOffset = 0f;
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Titles or the number of pages changed. */
    public void notifyDataSetChanged() {
        if (viewPager != null) {
            currentPage = viewPager.getCurrentItem();
        }
        invalidate();
    }

    private int pageCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private String titleOf(int page) {
        // Only reached when pageCount is above zero, so the pager and adapter exist; a null title
        // is drawn as empty.
        CharSequence title = viewPager.getAdapter().getPageTitle(page);
        return title == null ? "" : title.toString();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        pageOffset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager drags or settles, onPageScrolled already tracks the position, so only a
        // selection made while idle updates the drawing here.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            pageOffset = 0f;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Text height from top to bottom of the font, plus padding above and below and the
        // underline band.
        int textHeight = (int) (fm.bottom - fm.top + titlePadding * 2 + footerHeight);
        int wanted = Math.max(defaultHeight, textHeight) + getPaddingTop() + getPaddingBottom();
        // resolveSize applies an exact or at-most height from the parent to the wanted height.
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = pageCount();
        // Nothing to draw without pages or before the view has a width.
        if (count == 0 || getWidth() == 0) {
            return;
        }
        int page = Math.max(0, Math.min(count - 1, currentPage));
        float halfWidth = getWidth() / 2f;
        // The page nearer the middle is the selected one.
        int selected = pageOffset > 0.5f && page + 1 < count ? page + 1 : page;
        // Centres the text vertically in the space above the underline band.
        float baseline = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - footerHeight) / 2f
                - (textPaint.descent() + textPaint.ascent()) / 2f;
        float selectedLeft = 0;
        float selectedRight = 0;
        // Only the selected title and its two neighbours are drawn.
        for (int i = Math.max(0, selected - 1); i <= Math.min(count - 1, selected + 1); i++) {
            String title = titleOf(i);
            float textWidth = textPaint.measureText(title);
            // Example: width 720, page 2 at offset 0.25 puts title 2 at 270, title 3 at 630 and
            // title 1 at -90, which the edge rule then moves to titlePadding.
            float center = halfWidth + (i - page - pageOffset) * halfWidth;
            float left = center - textWidth / 2f;
            // Side titles stay inside the edges.
            if (left < titlePadding && i != selected) {
                left = titlePadding;
            } else if (left + textWidth > getWidth() - titlePadding && i != selected) {
                left = getWidth() - titlePadding - textWidth;
            }
            if (i == selected) {
                textPaint.setColor(Color.WHITE);
                textPaint.setFakeBoldText(true);
                selectedLeft = left;
                selectedRight = left + textWidth;
            } else {
                textPaint.setColor(Color.argb(0xaa, 0xff, 0xff, 0xff));
                textPaint.setFakeBoldText(false);
            }
            canvas.drawText(title, left, baseline, textPaint);
        }
        // The line sits in the centre of the band reserved at the bottom.
        float footerY = getHeight() - getPaddingBottom() - footerHeight / 2f;
        canvas.drawLine(selectedLeft - titlePadding, footerY, selectedRight + titlePadding, footerY, footerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the touch go elsewhere when there is nothing to page.
        if (viewPager == null || pageCount() == 0) {
            return false;
        }
        // Example: width 900 gives thirds of 300, so an up at x 100 goes back a page, one at x 800
        // goes forward, and one in the middle does nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float third = getWidth() / 3f;
            int current = viewPager.getCurrentItem();
            if (event.getX() < third && current > 0) {
                viewPager.setCurrentItem(current - 1);
            } else if (event.getX() > getWidth() - third && current < pageCount() - 1) {
                viewPager.setCurrentItem(current + 1);
            }
        }
        // Consuming the whole gesture is needed for the ACTION_UP to reach this view.
        return true;
    }
}
