package app.backup2;

import android.widget.TextView;

/**
 * Adapter's item manifest holder.
 */
public class ItemHolder {
	/**
	 * Cached title view, set by FilteredCursorAdapter.createHolder.
	 */
	public TextView titleView;
	
	public ItemHolder() {}
}
