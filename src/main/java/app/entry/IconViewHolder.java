/*
 * Holds one icon grid cell's image and circle views for IconGridAdapter reuse.
 */
package app.entry;

import android.widget.ImageView;

import com.rk.meldaro.widget.CircleView;

public final class IconViewHolder
{
	public ImageView	icon;
	public CircleView colorCircle;

}
