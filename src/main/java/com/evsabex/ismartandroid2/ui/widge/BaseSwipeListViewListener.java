package com.evsabex.ismartandroid2.ui.widge;

/**
 * Callbacks of SwipeListView. Each does nothing here; a screen overrides the ones it needs.
 */
public class BaseSwipeListViewListener {

    /** The front of a row was tapped (not swiped). */
    public void onClickFrontView(int position) {
    }

    /**
     * Rows removed with SwipeListView.dismiss, highest position first. The data is already
     * changed by the caller; this is where the adapter is told.
     */
    public void onDismiss(int[] reverseSortedPositions) {
    }
}
