/*
 * Asks how a backup should be restored and leaves the work to BackupListener, which reads the
 * modeGroup and callback fields set here. The OK button uses listener mode 0 and Cancel uses mode
 * 1.
 */
package app.colorpicker;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import app.ui.BundleValidator;

public class BackupDialog extends BaseDialog {

    public RadioGroup modeGroup;
    public BackupCallback callback;

    @Override
    public final void onAttach(final Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the hosting activity implements
        // BackupCallback.
        this.callback = (BackupCallback)activity;
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        getDialog().setTitle(2131886138);
        final View view = inflater.inflate(2131492909, container, false);
        final String okButText = this.getString(android.R.string.ok);
        final String cancelButText = this.getString(android.R.string.cancel);
        BundleValidator.setupButtons(view, okButText, new BackupListener(this, 0), cancelButText, new BackupListener(this, 1));
        this.modeGroup = (RadioGroup)view.findViewById(2131296875);
        // The preselected option is the one BackupListener maps to overwrite = false, so pressing
        // OK without a change restores with that flag off.
        this.modeGroup.check(2131296871);
        return view;
    }
}
