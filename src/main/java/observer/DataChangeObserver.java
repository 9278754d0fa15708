/*
 * Each change notification is answered by reading the provider's shared upgrading flag and
 * matching one tagged dialog to it in the activity's fragment manager. Repeated notifications
 * therefore never stack a second dialog or dismiss one that is already gone.
 */
package observer;

import android.database.ContentObserver;
import android.os.Handler;

import androidx.fragment.app.FragmentManager;

import app.colorpicker.MessageDialogFragment;

import com.rk.meldaro.MainActivity;
import com.rk.meldaro.R;
import com.rk.meldaro.data.TimeRecordsProvider;

/**
 * Follows the database upgrade state for MainActivity: shows the upgrade dialog while the upgrade
 * runs and dismisses it when the upgrade is done.
 */
public final class DataChangeObserver extends ContentObserver {

    public final MainActivity activity;

    public DataChangeObserver(final MainActivity activity, final Handler handler) {
        super(handler);
        this.activity = activity;
    }

    @Override
    public void onChange(final boolean selfChange) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        // The dialog is looked up by tag rather than kept in a field, so it is found again after
        // the activity has been recreated.
        MessageDialogFragment dialog = (MessageDialogFragment) fm.findFragmentByTag("fr-tg-dg-upgrade");
        if (TimeRecordsProvider.upgrading.get()) {
            if (null == dialog) {
                dialog = MessageDialogFragment.newInstance(R.string.upgrading_db_title, R.string.upgrading_db_info);
                dialog.show(fm, "fr-tg-dg-upgrade");
            }
        } else if (null != dialog) {
            // State loss is allowed because a notification can arrive after the activity saved its
            // state, when a plain dismiss would throw.
            dialog.dismissAllowingStateLoss();
        }
    }
}
