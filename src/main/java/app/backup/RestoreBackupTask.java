/*
 * Imports a backup in the background through TimeRecordUtils.importBackup. In mode 0 it reads from
 * a content Uri; in every other mode it reads a named file from a "backup" folder under the public
 * Documents directory. The caller sets source and overwrite after construction, and source must be
 * a Uri or a String to match the mode. The returned string is the import's result or an error
 * message, and ProgressDialogTask shows it as a toast.
 */
package app.backup;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.backup2.TimeRecordUtils;

public final class RestoreBackupTask extends ProgressDialogTask {

  public boolean overwrite;
  /**
   * Comparable is a supertype shared by Uri and String, so one field can carry either kind of
   * source.
   */
  public Comparable source;

  public final int mode;

  @Override
  public final Object doInBackground(Object[] objectArr) {
    switch (this.mode) {
      case 0:
        String result;
        InputStream inputStream = null;
        try {
          inputStream = context.getContentResolver().openInputStream((Uri) source);
          result = TimeRecordUtils.importBackup(inputStream, context.getContentResolver(), context.getResources(), overwrite);
        } catch (Exception e) {
          result = context.getString(2131886267);
        } finally {
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (IOException e) {
              Log.e("b", "Erro while closing backup file input stream.");
            }
          }
        }
        return result;
      default:
        Resources resources = context.getResources();
        // Backup files are looked up in Documents/MeldaRo/backup.
        File documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
        File appDir = new File(documentsDir, "MeldaRo");
        File exportDir = null;
        // mkdir creates only the last level of the path, so if Documents itself is absent
        // exportDir stays null and the not-found message is returned.
        if (appDir.exists() || appDir.mkdir()) {
          exportDir = appDir;
        }
        if (exportDir != null && exportDir.exists()) {
          File backupDir = new File(exportDir, "backup");
          // The backup subfolder is never created here; if it or the named file is absent, control
          // falls through to the not-found message.
          if (backupDir.exists()) {
            File file2 = new File(backupDir, (String) source);
            if (file2.exists()) {
              FileInputStream fileInputStream = null;
              try {
                fileInputStream = new FileInputStream(file2);
                // The return happens inside try, and finally still closes the stream before the
                // value leaves the method.
                return TimeRecordUtils.importBackup(fileInputStream, context.getContentResolver(),
                    context.getResources(), overwrite);
              } catch (FileNotFoundException e) {
                Log.e("D", context.getString(2131886128), e);
                return context.getString(2131886128);
              } finally {
                if (fileInputStream != null) {
                  try {
                    fileInputStream.close();
                  } catch (IOException e) {
                    Log.e("b", "Erro while closing backup file input stream.");
                  }
                }
              }
            }
          }
        }
        return resources.getString(2131886772);
    }
  }

  @Override
  public final int getMessageResId() {
    // Both branches return the same id, so the dialog looks the same in every mode; the same holds
    // for the title.
    switch (this.mode) {
      case 0:
        return 2131886360;
      default:
        return 2131886360;
    }
  }

  @Override
  public final int getTitleResId() {
    switch (this.mode) {
      case 0:
        return 2131886359;
      default:
        return 2131886359;
    }
  }

  public RestoreBackupTask(Context context, int i) {
    super(context);
    mode = i;
  }
}
