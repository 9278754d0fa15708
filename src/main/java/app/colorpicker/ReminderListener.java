/*
 * Handles the two buttons of ReminderDialog. In mode 0 it takes the selected DurationText and the
 * repeat flag. It either hands them to a host or, when there is no host, inserts a reminder row
 * itself.
 */
package app.colorpicker;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.backup2.DurationText;
import app.billing2.WidgetUpdater;
import app.meldaro.db.NotificationContract;
import com.rk.meldaro.tasker.TaskerSettingPluginActivity;

/**
 * Mode 0 applies the chosen interval and repeat flag; any other mode only dismisses.
 */
public final class ReminderListener implements View.OnClickListener {
    public final int mode;
    public final ReminderDialog dialog;

    public ReminderListener(ReminderDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        ReminderDialog dialog = this.dialog;
        switch(this.mode) {
            case 0: {
                DurationText dt = (DurationText)dialog.intervalSpinner.getSelectedItem();
                // Kept as an int so it fits the "repeat" column. The host path turns it back into
                // a boolean.
                int repeat = dialog.repeatBox.isChecked() ? 1 : 0;
                Object target;
                // Lookup order is target fragment, then parent fragment, then activity. The first
                // that implements ReminderDialogHost receives the choice.
                if(dialog.getTargetFragment() instanceof ReminderDialogHost) {
                    target = dialog.getTargetFragment();
                }
                else if(dialog.getParentFragment() instanceof ReminderDialogHost) {
                    target = dialog.getParentFragment();
                }
                else {
                    if(!(dialog.getActivity() instanceof ReminderDialogHost)) {
                        // no callback: store the reminder directly
                        Context ctx = dialog.getActivity();
                        ContentValues cv = new ContentValues();
                        Bundle arguments = dialog.getArguments();
                        // Bundle.getLong returns 0 when "_id_" is missing, so the row would then
                        // get record_id 0.
                        cv.put("record_id", Long.valueOf(arguments.getLong("_id_")));
                        cv.put("in_duration", Long.valueOf(dt.durationMillis));
                        cv.put("repeat", Integer.valueOf(repeat));
                        ctx.getContentResolver().insert(NotificationContract.CONTENT_URI, cv);
                        WidgetUpdater.refresh(ctx);
                        // Stored so that the next ReminderDialog opened without
                        // "arg-selected-time" preselects this interval. Only this direct-storage
                        // path records the value.
                        ctx.getSharedPreferences("config", 0).edit().putLong("last-reminder", dt.durationMillis).commit();
                        dialog.getActivity();
                        dialog.dismiss();
                        return;
                    }
                    target = dialog.getActivity();
                }
                // Whichever host was chosen must be a TaskerSettingFragment, or the cast throws.
                TaskerSettingPluginActivity.TaskerSettingFragment fragment = (TaskerSettingPluginActivity.TaskerSettingFragment)target;
                fragment.reminderTime = dt;
                fragment.reminderRepeating = repeat != 0;
                // Both fields are set before updateReminderView is called, so the view shows the
                // new choice.
                fragment.updateReminderView();
                dialog.dismiss();
                return;
            }
            default: {
                dialog.dismiss();
                return;
            }
        }
    }
}
