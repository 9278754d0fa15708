/*
 * Form for creating or editing a tag: a name, a description and a color circle. The tag to edit
 * comes from the "arg-tag" argument, and without it the form starts empty with the default color.
 * The chosen color and the edit-all flag survive recreation through saved state. Tapping the
 * circle goes through SwitchClickListener with code 12, and picked colors come back in
 * onColorSelected. The host activity must implement TagEditCallbacks.
 */
package app.entry;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.colorpicker.ColorChangeDialogFragment;
import app.colorpicker.ColorSelectedListener;
import app.tasks.SwitchClickListener;

import com.rk.meldaro.R;
import com.rk.meldaro.util.Tag;
import com.rk.meldaro.widget.CircleView;

public class TagEditFragment extends Fragment implements
			ColorSelectedListener {

	public int mode;
	public EditText nameEdit;
	public EditText noteEdit;
	public CircleView colorCircle;
	public TagEditCallbacks callbacks;
	public boolean editAll;
	public int color;
	public Tag editedTag;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.tag_edit, container, false);
		return root;
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement TagEditCallbacks.
		callbacks = (TagEditCallbacks) activity;
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		outState.putBoolean("state-edit-all", editAll);
		outState.putInt("state-color", color);
	}

	@Override
	public final void onViewCreated(final View view, final Bundle savedInstanceState) {
        final Tag tag = getArguments().getParcelable("arg-tag");
        color = 0xFFDDDDDD;
        if (null != savedInstanceState) {
            editAll = savedInstanceState.getBoolean("state-edit-all", false);
            // A saved color takes priority. It falls back to the tag's color, or to the default
            // when there is no tag.
            color = savedInstanceState.getInt("state-color", null != tag ? tag.color : color);
        } else {
            editAll = false;
            if (null == tag) {
                color = 0xFFDDDDDD;
            } else {
                color = tag.color;
            }
        }
		// The mode defaults to 1 when the argument is absent.
		mode = getArguments().getInt("arg-mode", 1);
		this.editedTag = tag;

		nameEdit = view.findViewById(R.id.tag_name);
		noteEdit = view.findViewById(R.id.tag_description);
		colorCircle = view.findViewById(R.id.tag_color);
		if (null != tag) {
			final String name = tag.name;
			if (false == TextUtils.isEmpty(name)) {
				nameEdit.setText(name);
				// Places the cursor after the prefilled text.
				nameEdit.setSelection(name.length());
			}
			final String note = tag.description;
			if (false == TextUtils.isEmpty(note)) {
				noteEdit.setText(note);
				noteEdit.setSelection(note.length());
			}
		}

		colorCircle.setColor(color);
        colorCircle.setOnClickListener(new SwitchClickListener(12, this));
	}

	/* (non-Javadoc)
	 * @see app.colorpicker.ColorSelectedListener#onColorSelected(int, int, int)
	 */
	@Override
	public final void onColorSelected(final int c, final int prev, final int flag) {
		// Choosing the same color again changes nothing.
		if (c == prev) {
			return;
		}

		// When the flag is above 1 and the previous color was a real choice, a dialog is shown
		// with the old and new colors. The new color is applied either way.
		if (1 < flag) {
			// 0xFFDDDDDD is the default color, nothing to replace
			if (0xFFDDDDDD != prev) {
				final Bundle args = new Bundle(2);
				args.putInt("arg-old-color", prev);
				args.putInt("arg-new-color", c);
				final ColorChangeDialogFragment f = new ColorChangeDialogFragment();
				f.setArguments(args);
				f.show(getChildFragmentManager(), "fr-ch-c");
			}
		}
		color = c;
		colorCircle.setColor(c);
		colorCircle.postInvalidate();
	}
}
