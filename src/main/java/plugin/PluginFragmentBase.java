package plugin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.internal.e;
import com.rk.meldaro.R;
import com.rk.meldaro.widget.XAutoCompleteTextView;

/**
 * Base of the fragments that edit a description and a tag: inflates getLayoutId(), whose layout
 * holds description_input and tag_input, and gives both their suggestions before subclasses fill
 * them with setDescriptionAndTag.
 */
public abstract class PluginFragmentBase extends Fragment implements View.OnClickListener {

    public XAutoCompleteTextView mDescriptionInput;
    public XAutoCompleteTextView mTagInput;

    public abstract int getLayoutId();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container, false);

        final e loader = new e(14, this);
        mDescriptionInput = view.findViewById(R.id.description_input);
        mDescriptionInput.initialize(loader, 0);
        mTagInput = view.findViewById(R.id.tag_input);
        mTagInput.initialize(loader, 1);
        return view;
    }

    public final void setDescriptionAndTag(final String description, final String tag) {
        mDescriptionInput.setText(description);
        mTagInput.setText(tag);
    }
}
