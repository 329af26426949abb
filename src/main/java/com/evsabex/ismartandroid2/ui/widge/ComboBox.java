package com.evsabex.ismartandroid2.ui.widge;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Drop-down selector of the add-device screens (rooms, device types): a label with an arrow
 * that opens the list of rows; the label shows the chosen row's "name". It is the room combo
 * under the name these screens use.
 */
public class ComboBox extends ComboRoomBox {

	public ComboBox(Context context) {
		super(context);
	}

	public ComboBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Told about the row picked from the list.
	 */
	public interface listItemClickListener extends ComboRoomBox.listItemClickListener {
	}
}
