package listeners;

import android.view.MenuItem;
import android.widget.PopupMenu;

import app.billing2.MenuHolder;

/**
 * Passes the id of a clicked popup menu item to the holder's listener.
 */
public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
	public final MenuHolder holder;

	public MenuItemClickListener(MenuHolder holder) {
		this.holder = holder;
	}

	@Override
	public final boolean onMenuItemClick(MenuItem item) {
		return holder.listener.onActionSelected(item.getItemId());
	}
}
