/*
 * Two-choice dialog that shows an old and a new color taken from its arguments and records the
 * answer in its parent TagEditFragment. The positive button sets editAll to true and the negative
 * button sets it to false; both then dismiss. It reuses BaseDialogFragment's layout with message
 * id 0, so the base message is hidden and a color layout is added into layout_extra_content
 * instead.
 */
package app.colorpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.entry.TagEditFragment;

import com.rk.meldaro.R;
import com.rk.meldaro.widget.CircleView;

public class ColorChangeDialogFragment extends BaseDialogFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The extra layout is inflated against the parent with attachToRoot false, so it gets the
		// parent's layout params; addView then attaches it.
		ViewGroup parent = view.findViewById(R.id.layout_extra_content);
		View extraContentView = inflater.inflate(R.layout.frg_tag_edit_message_color, parent, false);
		parent.addView(extraContentView);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		{
			TextView messageTextView = view.findViewById(R.id.color_change_message);
			messageTextView.setText(R.string.color_change_request);
		}
		{
			CircleView oldColor = view.findViewById(R.id.old_color);
			// The arguments must hold arg-old-color and arg-new-color; a missing key makes getInt
			// return 0, and that value is drawn as the color.
			oldColor.setColor(getArguments().getInt("arg-old-color"));
		}
		{
			CircleView newColor = view.findViewById(R.id.new_color);
			newColor.setColor(getArguments().getInt("arg-new-color"));
		}
	}

	// OVERRIDDEN

	@Override
	public int getMessageResId() {
		return 0;
	}

	@Override
	public int getTitleResId() {
		return R.string.select_color_request_title;
	}

	@Override
	public String getNegativeText() {
		return getString(R.string.to_current_color);
	}

	@Override
	public String getPositiveText() {
		return getString(R.string.to_all);
	}

	@Override
	public void onNegativeClick() {
		((TagEditFragment) getParentFragment()).editAll = false;
		dismiss();
	}

	@Override
	public void onPositiveClick() {
		((TagEditFragment) getParentFragment()).editAll = true;
		dismiss();
	}
}
