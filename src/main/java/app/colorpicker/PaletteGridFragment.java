/*
 * Palette page that shows sixteen fixed colors in a four-column GridView through
 * ColorSwatchAdapter. When a swatch is tapped, it passes that color to the parent
 * ColorPickerFragment through setSelectedColor. The grid's width is set explicitly so that four
 * swatches and their margins fit in one row.
 */
package app.colorpicker;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.rk.meldaro.R;

import java.util.ArrayList;

public class PaletteGridFragment extends ColorPickerBaseFragment implements AdapterView.OnItemClickListener {
	public GridView gridView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_color_grid2, container, false);
		this.gridView = view.findViewById(R.id.color_grid);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The sixteen opaque colors fill four rows of four, and the order here is the order shown
		// in the grid.
		ArrayList<Integer> colors = new ArrayList<>();
		colors.add(Color.parseColor("#ffff721a"));
		colors.add(Color.parseColor("#ffaeeb46"));
		colors.add(Color.parseColor("#ff3cb3ff"));
		colors.add(Color.parseColor("#ffff8383"));
		colors.add(Color.parseColor("#ffffa413"));
		colors.add(Color.parseColor("#ff46eb83"));
		colors.add(Color.parseColor("#ff8790ff"));
		colors.add(Color.parseColor("#ffffa083"));
		colors.add(Color.parseColor("#ffffda61"));
		colors.add(Color.parseColor("#ff25ffbc"));
		colors.add(Color.parseColor("#ffcd8bff"));
		colors.add(Color.parseColor("#ffffc383"));
		colors.add(Color.parseColor("#ffd5be73"));
		colors.add(Color.parseColor("#ff25f9ff"));
		colors.add(Color.parseColor("#ffffa8e4"));
		colors.add(Color.parseColor("#fff3ff6b"));
		gridView.setNumColumns(4);
		// The width is four swatch sizes plus five margins: one before each column and one after
		// the last. For example, a 48px swatch and an 8px margin give 4*48 + 5*8 = 232px.
		int baseRequiredWidth = getResources().getDimensionPixelSize(R.dimen.colorswatch_size) * 4;
		int offset = getResources().getDimensionPixelSize(R.dimen.colorswatch_margin) * 5;
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		params.width = baseRequiredWidth + offset;
		gridView.setLayoutParams(params);
		gridView.setAdapter(new ColorSwatchAdapter(view.getContext(), colors));
		gridView.setOnItemClickListener(this);
	}

	// ITEM_CLICK

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// The adapter's item at this position is the Integer added above; unboxing it gives the
		// int color.
		int color = (Integer) gridView.getAdapter().getItem(position);
		ColorPickerFragment fragment = (ColorPickerFragment) getParentFragment();
		fragment.setSelectedColor(color, this);
	}
}
