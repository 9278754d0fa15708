package app.billing2;

import android.widget.PopupMenu;

import app.popup.UriCursorLoader;

/**
 * A popup menu together with the listener its items are passed to.
 */
public final class MenuHolder {
	public final int kind;
	public PopupMenu popupMenu;
	public UriCursorLoader listener;

	public MenuHolder(int kind) {
		this.kind = kind;
	}
}
