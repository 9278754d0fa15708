/*
 * Handles the two buttons of QuickGlanceDialog. In mode 0 it loads GlanceSettings and maps the
 * checked button of each of the four groups to 1 or 2. It then writes all four values to the
 * "config" shared preferences and notifies observers of GlanceSettings.QUICK_GLANCE_URI before
 * dismissing.
 */
package app.colorpicker;

import android.content.Context;
import android.view.View;

import app.backup2.GlanceSettings;

/**
 * Mode 0 saves the checked options; any other mode only dismisses, so nothing is saved.
 */
public final class QuickGlanceListener implements View.OnClickListener {
    /**
     * QuickGlanceDialog passes 0 for its OK button and 1 for Cancel.
     */
    public final int mode;
    public final QuickGlanceDialog dialog;

    public QuickGlanceListener(QuickGlanceDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch(this.mode) {
            case 0: {
                QuickGlanceDialog dialog = this.dialog;
                Context context = dialog.getActivity();
                GlanceSettings settings = GlanceSettings.loadSettings(context);

                // getCheckedRadioButtonId returns -1 when nothing is checked, which reaches the
                // default case and throws. Every switch runs before the preference write, so a
                // throw leaves the stored values unchanged.
                int displayId = dialog.displayGroup.getCheckedRadioButtonId();
                int formatDisplay;
                switch(displayId) {
                    case 2131296878:
                        formatDisplay = 2;
                        break;
                    case 2131296881:
                        formatDisplay = 1;
                        break;
                    default:
                        throw new IllegalStateException("Not supported id: " + displayId);
                }
                // For example, checking 2131296881 stores formatDisplay 1, and QuickGlanceDialog
                // then preselects 2131296881 again because it tests formatDisplay == 1.
                settings.formatDisplay = formatDisplay;

                int percentsId = dialog.percentsGroup.getCheckedRadioButtonId();
                int formatPercents;
                switch(percentsId) {
                    case 2131296879:
                        formatPercents = 2;
                        break;
                    case 2131296880:
                        formatPercents = 1;
                        break;
                    default:
                        throw new IllegalStateException("Not supported id: " + percentsId);
                }
                settings.formatPercents = formatPercents;

                int sortId = dialog.sortGroup.getCheckedRadioButtonId();
                int sortColumn;
                switch(sortId) {
                    case 2131296882:
                        sortColumn = 2;
                        break;
                    case 2131296883:
                        sortColumn = 1;
                        break;
                    default:
                        throw new IllegalStateException("Not supported id: " + sortId);
                }
                settings.sortColumn = sortColumn;

                // These cases must stay the inverse of the preselection in
                // QuickGlanceDialog.onCreateView. For sort order the first id maps to 1, unlike the
                // other groups.
                int sortOrderId = dialog.sortOrderGroup.getCheckedRadioButtonId();
                int sortOrder;
                switch(sortOrderId) {
                    case 2131296884:
                        sortOrder = 1;
                        break;
                    case 2131296885:
                        sortOrder = 2;
                        break;
                    default:
                        throw new IllegalStateException("Not supported id: " + sortOrderId);
                }
                settings.sortOrder = sortOrder;

                // commit writes synchronously, so the new values are stored before the change
                // notification below is sent.
                context.getSharedPreferences("config", 0).edit()
                        .putInt("quick-glance-formatDisplay", settings.formatDisplay)
                        .putInt("quick-glance-formatPercents", settings.formatPercents)
                        .putInt("quick-glance-sort", settings.sortColumn)
                        .putInt("quick-glance-sortOrder", settings.sortOrder)
                        .commit();
                // A null observer argument means no registered observer is left out of the
                // notification.
                context.getContentResolver().notifyChange(GlanceSettings.QUICK_GLANCE_URI, null);
                dialog.dismiss();
                return;
            }
            // Cancel neither writes preferences nor sends a change notification.
            default: {
                this.dialog.dismiss();
                return;
            }
        }
    }
}
