package com.evsabex.ismartandroid2.ui.widge;

import android.view.MotionEvent;

/**
 * Callbacks from the curtain touch views (CurtainTouchView, CurtainRoolTouchView) to the screen
 * that shows them.
 */
public interface CurtainViewInterface {

    /**
     * A touch outside the draggable curtain body, forwarded with its position in pixels so the
     * screen can mirror it onto the other curtain view.
     */
    void returnLocation(int location, MotionEvent event);

    /**
     * Same as above when only the action is known (for example MotionEvent.ACTION_CANCEL).
     */
    void returnLocation(int location, int event);

    /**
     * The curtain position in percent (0 closed, 100 open) at the end of a drag. from is 0 for a
     * drag on the view itself and 1 for a position mirrored from the other view.
     */
    void returnTouchResult(int location, int from);

    /**
     * false when a touch starts on the view, true when it ends.
     */
    void startStatus(boolean start);
}
