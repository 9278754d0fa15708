/*
 * Exports time records that have a duration to a caller-supplied Uri in the background. On success
 * it stores the current time under "pref-backup-creation-time". It returns a success or failure
 * string, which ProgressDialogTask shows as a toast.
 */
package app.backup;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.rk.meldaro.BackupActivity;

import app.backup2.ExportTask;
import app.backup2.Pair;
import app.backup2.TimeRecordUtils;

public final class SaveBackupTask extends ProgressDialogTask {

  public static final int DEFAULT_MODE = 0;
  public final Uri targetUri;

  @Override
  public final Object doInBackground(Object[] objectArr) {
    ExportTask exportTask;
    Resources resources = context.getResources();
    Pair<String, String[]> query = new Pair<>("duration IS NOT NULL", null);
    exportTask = new ExportTask();
    exportTask.context = context;
    exportTask.uri = targetUri;
    exportTask.options = query;
    exportTask.started = true;
    exportTask.done = true;
    int messageResId;
    if (TimeRecordUtils.exportData(context, exportTask)) {
      // The cast below requires the context to be a BackupActivity, or it throws
      // ClassCastException.
      if (context != null) {
        // Remember when the last backup was created.
        BackupActivity activity = (BackupActivity) context;
        long currentTimeMillis = System.currentTimeMillis();
        // commit writes synchronously, which blocks only this background thread.
        android.support.v4.media.session.AppPreferences.config(activity).edit()
            .putLong("pref-backup-creation-time", currentTimeMillis).commit();
      }
      messageResId = 2131886225;
    } else {
      messageResId = 2131886127;
    }
    return resources.getString(messageResId);
  }

  @Override
  public final int getMessageResId() {
    return 2131886208;
  }

  @Override
  public final int getTitleResId() {
    return 2131886123;
  }

  public SaveBackupTask(Context context, Uri uri) {
    super(context);
    // Contexts that do not implement OnBackupLocalFileCreatedListener are rejected with
    // IllegalArgumentException, so a built task always has targetUri set.
    if (context instanceof OnBackupLocalFileCreatedListener) {
      targetUri = uri;
      return;
    }
    throw new IllegalArgumentException("Passed context must implement OnBackupLocalFileCreatedListener");
  }

}
