// Replaces the pull-to-refresh library (com.handmark.pulltorefresh, not served by Maven Central): a vertical container that refreshes on pull, written from the project's calls.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Holds a header, the scrolling view and a footer. Pulling past the start (or end) of the
 * scrolling view opens the header (or footer); releasing it once it is fully open switches to
 * {@link State#REFRESHING} and calls the listener. {@link #onRefreshComplete()} closes it again.
 *
 * @param <T> the scrolling view
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which ends may be pulled. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    /** Called for a refresh from either end. */
    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Tells a pull from the start (down) apart from a pull from the end (up). */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The finger moves this many pixels for one pixel of header. */
    private static final float FRICTION = 2.0f;
    private static final int LOADING_HEIGHT_DP = 56;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final int loadingHeight;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private State state = State.RESET;
    private boolean pullFromStart = true;
    private int headerExtraHeight = 0;

    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    private float initialX;
    private float initialY;
    private boolean isBeingDragged = false;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        loadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LOADING_HEIGHT_DP,
                context.getResources().getDisplayMetrics());
        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    /** Builds the scrolling view that this container wraps. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the scrolling view shows its first pixel, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** True when the scrolling view shows its last pixel, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode == null ? Mode.DISABLED : mode;
    }

    public final State getState() {
        return state;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Both loading layouts share the labels. */
    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence pullLabel) {
                headerLayout.pullLabel = pullLabel;
                footerLayout.pullLabel = pullLabel;
                headerLayout.showState(state);
                footerLayout.showState(state);
            }

            @Override
            public void setRefreshingLabel(CharSequence refreshingLabel) {
                headerLayout.refreshingLabel = refreshingLabel;
                footerLayout.refreshingLabel = refreshingLabel;
                headerLayout.showState(state);
                footerLayout.showState(state);
            }

            @Override
            public void setReleaseLabel(CharSequence releaseLabel) {
                headerLayout.releaseLabel = releaseLabel;
                footerLayout.releaseLabel = releaseLabel;
                headerLayout.showState(state);
                footerLayout.showState(state);
            }
        };
    }

    /**
     * The platform's edge effect of the scrolling view: shown when enabled, never when disabled.
     */
    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
        refreshableView.setOverScrollMode(enabled ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);
    }

    /** A hidden header is never drawn, but a pull from the start still refreshes. */
    public void setHeadViewVisible(boolean visible) {
        headerLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /** A hidden footer is never drawn, but a pull from the end still refreshes. */
    public void setFooterViewVisible(boolean visible) {
        footerLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Extra pixels on top of the header, for a bar that covers the top of this view: the header's
     * text then shows below that bar, and the header must open this much further to refresh.
     */
    public void setHeaderExtralHight(int extraHeight) {
        headerExtraHeight = Math.max(0, extraHeight);
        headerLayout.setPadding(0, headerExtraHeight, 0, 0);
    }

    /** Ends a refresh: the header or footer closes. Safe to call from any thread. */
    public final void onRefreshComplete() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    onRefreshComplete();
                }
            });
            return;
        }
        if (state != State.RESET) {
            setState(State.RESET);
        }
    }

    private int threshold(boolean fromStart) {
        return fromStart ? loadingHeight + headerExtraHeight : loadingHeight;
    }

    private void setState(State newState) {
        state = newState;
        LoadingLayout active = pullFromStart ? headerLayout : footerLayout;
        switch (newState) {
            case RESET:
                setLoadingHeight(headerLayout, 0);
                setLoadingHeight(footerLayout, 0);
                headerLayout.showState(State.RESET);
                footerLayout.showState(State.RESET);
                break;
            case REFRESHING:
                setLoadingHeight(active, threshold(pullFromStart));
                active.showState(State.REFRESHING);
                break;
            default:
                active.showState(newState);
                break;
        }
    }

    private void setLoadingHeight(LoadingLayout layout, int height) {
        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        if (lp.height != height) {
            lp.height = height;
            layout.setLayoutParams(lp);
        }
    }

    private void callRefreshListener() {
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (pullFromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private boolean canPull() {
        return mode != Mode.DISABLED && state != State.REFRESHING && isEnabled();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!canPull()) {
            isBeingDragged = false;
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                initialY = event.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    startDragIfPulled(event);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                break;
        }
        return isBeingDragged;
    }

    private void startDragIfPulled(MotionEvent event) {
        float dy = event.getY() - initialY;
        float dx = event.getX() - initialX;
        if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
            if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
                pullFromStart = true;
                isBeingDragged = true;
                initialY = event.getY();
            } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                pullFromStart = false;
                isBeingDragged = true;
                initialY = event.getY();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPull()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if ((mode.permitsPullFromStart() && isReadyForPullStart())
                        || (mode.permitsPullFromEnd() && isReadyForPullEnd())) {
                    initialX = event.getX();
                    initialY = event.getY();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged) {
                    startDragIfPulled(event);
                }
                if (isBeingDragged) {
                    float moved = (event.getY() - initialY) / FRICTION;
                    int distance = (int) Math.max(0, pullFromStart ? moved : -moved);
                    setLoadingHeight(pullFromStart ? headerLayout : footerLayout, distance);
                    setState(distance >= threshold(pullFromStart) ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    if (state == State.RELEASE_TO_REFRESH && event.getActionMasked() == MotionEvent.ACTION_UP
                            && (onRefreshListener != null || onRefreshListener2 != null)) {
                        setState(State.REFRESHING);
                        callRefreshListener();
                    } else {
                        setState(State.RESET);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /** The header or footer: a spinner and a label, opened by setting its height. */
    private static class LoadingLayout extends LinearLayout {
        CharSequence pullLabel = "Pull to refresh";
        CharSequence releaseLabel = "Release to refresh";
        CharSequence refreshingLabel = "Refreshing...";
        private final ProgressBar progressBar;
        private final TextView label;

        LoadingLayout(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            progressBar.setVisibility(View.GONE);
            addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            label = new TextView(context);
            label.setPadding(16, 0, 0, 0);
            addView(label, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            showState(State.RESET);
        }

        void showState(State state) {
            switch (state) {
                case RELEASE_TO_REFRESH:
                    label.setText(releaseLabel);
                    progressBar.setVisibility(View.GONE);
                    break;
                case REFRESHING:
                    label.setText(refreshingLabel);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                default:
                    label.setText(pullLabel);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
