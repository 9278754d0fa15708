package app.colorpicker;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import app.backup.RestoreBackupTask;
import com.rk.meldaro.BackupActivity;

/**
 * Mode 0 starts a restore in the chosen mode; any other mode only dismisses.
 */
public final class BackupListener implements View.OnClickListener {
    public final int mode;
    public final BackupDialog dialog;

    public BackupListener(BackupDialog dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch(this.mode) {
            case 0: {
                BackupDialog dialog = this.dialog;
                int checkedId = dialog.modeGroup.getCheckedRadioButtonId();
                boolean fresh;
                // The first option means fresh = false, the second fresh = true. Any other id,
                // including none checked, throws.
                switch(checkedId) {
                    case 2131296871: {
                        fresh = false;
                        break;
                    }
                    case 2131296872: {
                        fresh = true;
                        break;
                    }
                    default: {
                        throw new IllegalStateException("Not supported id: " + checkedId);
                    }
                }
                Bundle arguments = dialog.getArguments();
                Uri uri;
                // A "uri" argument takes precedence over "file". With neither, no task starts, but
                // the dialog is still dismissed.
                if(arguments.containsKey("uri")) {
                    uri = (Uri)arguments.getParcelable("uri");
                }
                else {
                    uri = null;
                }
                String fileName = null;
                if(arguments.containsKey("file")) {
                    fileName = arguments.getString("file");
                }
                // callback is set in BackupDialog.onAttach and must be a BackupActivity here, or
                // the cast throws.
                BackupActivity activity = (BackupActivity)dialog.callback;
                // task type 0 restores from a Uri, type 1 from a file name
                if(uri != null) {
                    RestoreBackupTask task = new RestoreBackupTask(activity, 0);
                    task.source = uri;
                    task.overwrite = fresh;
                    // Stored on the activity before execute, so the activity holds the running
                    // task.
                    activity.backupTask = task;
                    task.execute(new Void[0]);
                }
                else if(fileName != null) {
                    RestoreBackupTask task = new RestoreBackupTask(activity, 1);
                    task.source = fileName;
                    task.overwrite = fresh;
                    activity.backupTask = task;
                    task.execute(new Void[0]);
                }
                dialog.dismiss();
                return;
            }
            default: {
                this.dialog.dismiss();
                return;
            }
        }
    }
}
