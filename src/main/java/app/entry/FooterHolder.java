/*
 * Holds a glance footer's action view and label, cached as the footer view's tag.
 */
package app.entry;

import android.view.View;
import android.widget.TextView;

public final class FooterHolder {

	public View actionView;
	public TextView labelText;

}
