/*
 * Shows a feature's name, passed as a string resource id through newInstance, in a styled dialog.
 * The dialog closes when its close view is tapped.
 */
package app.colorpicker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

public class FeatureDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Stores the id under "feature_name_res". Creating the fragment through this method means
     * getArguments is non-null in onCreateView.
     */
    public static FeatureDialog newInstance(final int featureNameResId) {
        final FeatureDialog frag = new FeatureDialog();
        final Bundle arguments = new Bundle(1);
        arguments.putInt("feature_name_res", featureNameResId);
        frag.setArguments(arguments);
        return frag;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(1, 2131952358);
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(2131493085, container, false);
        view.findViewById(2131296390).setOnClickListener(this);
        // A fallback string resource is shown when the key is missing.
        int featureNameId = getArguments().getInt("feature_name_res", 2131886288);
        ((TextView)view.findViewById(2131296553)).setText(featureNameId);
        return view;
    }

    @Override
    public final void onClick(View v) {
        // Clicks from any view with another id are ignored.
        if (v.getId() == 2131296390) {
            this.dismiss();
        }
    }

}
