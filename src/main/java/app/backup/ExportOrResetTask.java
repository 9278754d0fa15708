/*
 * Runs one of two jobs in the background, chosen by mode, while the parent class shows a progress
 * dialog. Mode 0 writes a new CSV backup of time records into the export directory and hands it to
 * a share step. Any other mode cancels notification 1 and deletes every row from five content
 * providers. doInBackground returns null or a message string, which
 * ProgressDialogTask.onPostExecute shows as a toast. The dialog's title and message ids also
 * depend on mode.
 */
package app.backup;

import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.rk.meldaro.BackupActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import app.backup2.ExportTask;
import app.backup2.FileUtils;
import app.backup2.Pair;
import app.backup2.TimeRecordUtils;
import app.meldaro.db.NoteContract;
import app.meldaro.db.NotificationContract;
import app.meldaro.db.ShortDescriptionContract;
import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;

public final class ExportOrResetTask extends ProgressDialogTask {

  public final int mode;

  @Override
  public final Object doInBackground(Object[] objectArr) {
    int mode = this.mode;
    switch (mode) {
      case 0:
        // The export directory is passed to FileUtils.deleteFiles before the new backup file is
        // created in it.
        File exportDir = FileUtils.getExportDir(context);
        Resources resources = context.getResources();
        FileUtils.deleteFiles(exportDir);
        // The name is "backup_" plus the current date formatted by the shared fallback format,
        // plus ".csv".
        File newFile = new File(exportDir,
                "backup_" + ((DateFormat) TimeRecordUtils.fallbackDateFormat.get()).format(new Date()) + ".csv");
        try {
          // createNewFile returns false when the file already exists, so a name clash returns the
          // error string instead of overwriting.
          if (!newFile.createNewFile()) {
            return resources.getString(2131886126);
          }
        } catch (Exception e) {
          Log.e("f", "Exception while creating backup.", e);
          return resources.getString(2131886126);
        }
        // The selection keeps only rows whose duration is set, and it has no arguments.
        Pair<String, String[]> query = new Pair<>("duration IS NOT NULL", null);
        ExportTask exportTask = new ExportTask();
        exportTask.context = context;
        exportTask.file = newFile;
        exportTask.options = query;
        exportTask.started = true;
        exportTask.done = true;

        String msg;
        if (TimeRecordUtils.exportData(context, exportTask)) {
          TimeRecordUtils.shareFile((BackupActivity) context, newFile,
                  null, "text/csv", 1);

          // A null result makes onPostExecute skip the toast, because the share step follows
          // instead.
          msg = null;
        } else {
          msg = resources.getString(2131886127);
        }
        return msg;
      default:
        ((NotificationManager)context.getSystemService("notification")).cancel(1);
        ContentResolver contentResolver = context.getContentResolver();
        contentResolver.delete(NotificationContract.CONTENT_URI, null, null);
        contentResolver.delete(NoteContract.CONTENT_URI, null, null);
        contentResolver.delete(TimeRecordContract.CONTENT_URI, null, null);
        contentResolver.delete(ShortDescriptionContract.CONTENT_URI, null, null);
        contentResolver.delete(TagContract.CONTENT_URI, null, null);
        // Returns a message so the parent shows a confirming toast after the reset.
        return context.getString(2131886605);
    }
  }

  @Override
  public final int getMessageResId() {
    int messageId;
    switch (this.mode) {
      case 0:
        messageId = 2131886208;
        break;
      default:
        messageId = 2131886608;
        break;
    }
    return messageId;
  }

  @Override
  public final int getTitleResId() {
    int titleId;
    switch (this.mode) {
      case 0:
        titleId = 2131886123;
        break;
      default:
        titleId = 2131886607;
        break;
    }
    return titleId;
  }

  public ExportOrResetTask(Context context, int i) {
    super(context);
    mode = i;
  }
}
