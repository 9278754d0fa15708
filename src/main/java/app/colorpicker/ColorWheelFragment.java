/*
 * Color wheel page that links a ColorPicker with a saturation bar and a value bar, and reports
 * each color change to the parent ColorPickerFragment through setSelectedColor. When the view is
 * created it seeds the wheel from the parent's selectedColor and pushes the resulting color back
 * to the parent once. Only after that does it register itself as the change listener.
 */
package app.colorpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.backup2.TimeRecordUtils;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;
import com.rk.meldaro.R;

public class ColorWheelFragment extends ColorPickerBaseFragment implements ColorPicker.OnColorChangedListener {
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
			// Linked in both directions. The bar takes the picker's current color.
			colorPicker.addSaturationBar(saturationBar);
			saturationBar.setColorPicker(colorPicker);
		}
		{
			ColorPicker colorPicker = this.colorPicker;
			colorPicker.addValueBar(valueBar);
			valueBar.setColorPicker(colorPicker);
		}
		// The parent must be a ColorPickerFragment; its selectedColor becomes the wheel's old
		// center color when it is nonzero.
		int oldColor = ((ColorPickerFragment) getParentFragment()).selectedColor;
		if (oldColor != 0) {
			this.colorPicker.setOldCenterColor(oldColor);
		}
		// Only this one listed value is replaced by TimeRecordUtils.colorPalette.color as the
		// starting color; any other value, including 0, is set directly.
		if (-2236963 != oldColor) {
			colorPicker.setColor(oldColor);
		} else {
			colorPicker.setColor(TimeRecordUtils.colorPalette.color);
		}
		int selectedColor = colorPicker.getColor();
		((ColorPickerFragment) getParentFragment()).setSelectedColor(selectedColor, this);
		colorPicker.setOnColorChangedListener(this);
	}

	@Override
	public void onColorChanged(int color) {
		((ColorPickerFragment) getParentFragment()).setSelectedColor(color, this);
	}
}
