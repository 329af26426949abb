package com.evsabex.ismartandroid2.ui.widge;

/**
 * Told by DraggableGridView when the user drops a cell on another place: the item at oldIndex was
 * taken out and put back at newIndex (an index in the list without it).
 */
public interface OnRearrangeListener {
    void onRearrange(int oldIndex, int newIndex);
}
