/*
 * Empty abstract Fragment base shared by ColorWheelFragment and PaletteGridFragment.
 */
package app.colorpicker;

import androidx.fragment.app.Fragment;

public abstract class ColorPickerBaseFragment extends Fragment {
}
