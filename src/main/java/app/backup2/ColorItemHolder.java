package app.backup2;

import com.rk.meldaro.widget.CircleView;

/**
 * {@link ItemHolder} encapsulating `color` column.
 */
public final class ColorItemHolder extends ItemHolder {
	/**
	 * Filled from R.id.color when the adapter mode is not 0.
	 */
	public CircleView colorView;

	public ColorItemHolder() {
		super();
	}
}
