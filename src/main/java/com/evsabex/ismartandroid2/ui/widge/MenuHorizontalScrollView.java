package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A list row that slides sideways to show its action buttons. The row's content is as wide as the
 * screen and the menu (the view named by setMenuId) lies to its right. Swiping left past half of
 * the menu width opens the menu and tells the listener, so the adapter can close the row opened
 * before; anything less slides back closed.
 */
public class MenuHorizontalScrollView extends HorizontalScrollView {

    public interface MenuHorizontalScrollViewListener {
        void onShowMenu(MenuHorizontalScrollView view);
    }

    private int menuId = View.NO_ID;
    private MenuHorizontalScrollViewListener listener;

    public MenuHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public MenuHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setHorizontalScrollBarEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public void setListener(MenuHorizontalScrollViewListener listener) {
        this.listener = listener;
    }

    /** Width of the menu view, or 0 when it is not found in this row. */
    private int getMenuWidth() {
        if (menuId == View.NO_ID) {
            return 0;
        }
        View menu = findViewById(menuId);
        if (menu == null) {
            return 0;
        }
        return menu.getWidth();
    }

    public void showMenu() {
        int menuWidth = getMenuWidth();
        if (menuWidth <= 0) {
            smoothScrollTo(0, 0);
            return;
        }
        smoothScrollTo(menuWidth, 0);
        if (listener != null) {
            listener.onShowMenu(this);
        }
    }

    public void hideMenu() {
        smoothScrollTo(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        boolean handled = super.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int menuWidth = getMenuWidth();
            if (menuWidth > 0 && getScrollX() >= menuWidth / 2) {
                showMenu();
            } else {
                hideMenu();
            }
            return true;
        }
        return handled;
    }
}
