package app.popup;

/**
 * Handles the item chosen in a popup menu held by a MenuHolder.
 */
public interface MenuActionListener {

	/**
	 * @param id the menu item id
	 * @return true when the item was handled
	 */
	boolean onActionSelected(int id);
}
