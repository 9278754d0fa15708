package app.billing2;

import android.widget.PopupMenu;

import app.popup.MenuActionListener;

/**
 * A popup menu together with the listener its items are passed to.
 */
public final class MenuHolder {
	public final int kind;
	public PopupMenu popupMenu;
	public MenuActionListener listener;

	public MenuHolder(int kind) {
		this.kind = kind;
	}
}
