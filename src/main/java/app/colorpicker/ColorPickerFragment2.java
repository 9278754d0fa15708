package app.colorpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.backup2.TimeRecordUtils;
import app.colorwheel.ColorChangeListener;
import app.colorpicker2.HsvColor;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.rk.meldaro.R;

/**
 * Color wheel page with saturation and value bars. The parent fragment must be a
 * ColorPickerFragment.
 */
public class ColorPickerFragment2 extends ColorPickerBaseFragment implements ColorChangeListener {
	public ColorPicker colorPicker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fr_color_picker2, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.colorPicker = view.findViewById(R.id.color_picker);
		SaturationBar saturationBar = view.findViewById(R.id.saturation_bar);
		ValueBar valueBar = view.findViewById(R.id.value_bar);
		{
			ColorPicker colorPicker = this.colorPicker;
			// Linked in both directions. The bar gets the picker's HsvColor only when one is
			// present.
			colorPicker.F = saturationBar;
			saturationBar.setColorPicker(colorPicker);
			HsvColor c = colorPicker.x;
			if (c != null) {
				colorPicker.F.setColor(c);
			}
		}
		{
			ColorPicker colorPicker = this.colorPicker;
			colorPicker.G = valueBar;
			valueBar.setColorPicker(colorPicker);
			HsvColor c = colorPicker.x;
			if (c != null) {
				colorPicker.G.setColor(c);
			}
		}
		int oldColor = ((ColorPickerFragment) getParentFragment()).selectedColor;
		// Zero means there is no previous color, so the old center color is left unset.
		if (oldColor != 0) {
			this.colorPicker.setOldCenterColor(oldColor);
		}
		// For this one value the picker starts from the default text style color instead.
		if (-2236963 != oldColor) {
			colorPicker.setColor(oldColor);
		} else {
			colorPicker.setColor(TimeRecordUtils.defaultTextStyle.getColor());
		}
		int selectedColor = colorPicker.getColor();
		((ColorPickerFragment) getParentFragment()).setSelectedColor(selectedColor, this);
		// Registered last, after the initial color has been set and reported.
		colorPicker.setOnColorChangedListener(this);
	}
}
