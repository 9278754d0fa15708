/*
 * Grid adapter that shows each color in a list as one CircleView swatch and uses the list position
 * as the item id.
 */
package app.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.rk.meldaro.R;
import com.rk.meldaro.widget.CircleView;

import java.util.ArrayList;
import java.util.List;

public final class ColorSwatchAdapter extends BaseAdapter {
	/**
	 * Elements must be Integer colors, because getView casts each one.
	 */
	public final List colors;
	public final LayoutInflater inflater;

	public ColorSwatchAdapter(Context context, ArrayList colors) {
		this.inflater = LayoutInflater.from(context);
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return this.colors.size();
	}

	@Override
	public Object getItem(int i) {
		return this.colors.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled convertView is reused; a new swatch is inflated only when it is null. The
		// layout's root must be a CircleView for the cast below to work.
		if (view == null) {
			view = this.inflater.inflate(R.layout.element_color_swatch2, parent, false);
		}
		((CircleView) view).setColor(((Integer) this.colors.get(position)).intValue());
		return view;
	}
}
