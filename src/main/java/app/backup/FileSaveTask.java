/*
 * Saves either a CSV export or a PNG bitmap in the background, with the mode fixed by which
 * constructor was used. The export constructor sets mode 0, stores a selection Pair in target and
 * an ExportCallback in payload. The other constructor sets mode 1, and the caller must then put
 * the output File in target and the Bitmap in payload. doInBackground returns a FileResult or a
 * BitmapResult whose code 1 means success and 4 means failure. handleResult turns that code into a
 * share call or a toast.
 */
package app.backup;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.backup2.ExportCallback;
import app.backup2.ExportTask;
import app.backup2.FileUtils;
import app.backup2.Pair;
import app.backup2.TimeRecordUtils;

public final class FileSaveTask extends RetainedProgressDialogTask {

  /**
   * Decides how target and payload are cast, so their contents must match the mode or a
   * ClassCastException follows.
   */
  public final int mode;
  public String fileName;
  /**
   * In mode 0 this is the selection Pair given to the export; in mode 1 it is the File the bitmap
   * is written to and then shared.
   */
  public Object target;
  public Object payload;

  @Override
  public final void handleResult(Object result) {
    BitmapResult bitmapResult;
    Toast toast;
    switch (mode) {
    case 0:
      FileResult fileResult = (FileResult)result;
      FragmentActivity activity = (FragmentActivity) this.context;
      // A context cleared with setContext(null), or a null result, makes the method return quietly
      // without a share or a toast.
      if ((activity != null) && fileResult != null) {
        File file = fileResult.file;
        switch (fileResult.resultCode) {
        case 1:
          // Code 1 shares the file and returns early, so no toast is shown on success.
          if (file != null) {
            TimeRecordUtils.shareFile(activity, file, null,
                    "text/csv", null);
          }
          return;
        case 2:
          toast = Toast.makeText(activity, 2131886743, Toast.LENGTH_LONG);
          break;
        case 3:
          toast = Toast.makeText(activity, 2131886422, Toast.LENGTH_LONG);
          break;
        case 4:
          toast = Toast.makeText(activity, 2131886430, Toast.LENGTH_LONG);
          break;
        default:
          toast = null;
          break;
        }
        if (toast != null) {
          toast.show();
        }
      }
      return;
    default:
      bitmapResult = (BitmapResult)result;
      activity = (FragmentActivity) this.context;
      if (activity != null && bitmapResult != null) {
        File file = (File) target;
        switch (bitmapResult.resultCode) {
        case 1:
          if (file != null) {
            TimeRecordUtils.shareFile(activity, file, fileName,
                    "image/png", null);
          }
          return;
        case 4:
          toast = Toast.makeText(activity, 2131886430, Toast.LENGTH_LONG);
          break;
        default:
          toast = null;
          break;
        }
        if (toast != null) {
          toast.show();
        }
      }
      return;
    }
  }

  @Override
  public final Object doInBackground(Object[] objectArr) {
    FileOutputStream fileOutputStream = null;
    int mode = this.mode;
    ExportTask exportTask;
    switch (mode) {
      case 0:
        File exportDir = FileUtils.getExportDir(this.context);
        FileUtils.deleteFiles(exportDir);
        File newFile = new File(exportDir, fileName);
        exportTask = new ExportTask();
        exportTask.context = context;
        exportTask.file = (newFile);
        exportTask.options = ((Pair<String, String[]>) target);
        exportTask.callback = ((ExportCallback)payload);
        // exportData returning false gives code 4 with no file; true gives code 1 with the newly
        // created file.
        FileResult fileResult = !TimeRecordUtils.exportData(context,
                exportTask) ? new FileResult(4, null) : new FileResult(1, newFile);
        return fileResult;
      default:
        BitmapResult bitmapResult;
        try {
          // If target was never set, this throws NullPointerException, which the catch below turns
          // into code 4.
          fileOutputStream = new FileOutputStream((File) target);
          ((Bitmap) payload).compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
          fileOutputStream.flush();
          bitmapResult = new BitmapResult(1);
        } catch (Exception e) {
          Log.e("E2.i", "Error while saving bitmap.", e);
          bitmapResult = new BitmapResult(4);
        } finally {
          if (fileOutputStream != null) {
            try {
              fileOutputStream.close();
            } catch (IOException e) {
              Log.e("E2.i", "Error while closing output stream.");
            }
          }
        }
        return bitmapResult;
    }
  }

  public FileSaveTask(FragmentActivity activity, String fileName, Pair<String, String[]> options,
                      ExportCallback callback) {
    // The two resource ids are handed to the retained dialog parent.
    super(activity, 2131886649, 2131886645);
    mode = MODE_EXPORT;
    this.fileName = fileName;
    payload = callback;
    this.target = options;
  }

  /**
   * Leaves fileName, target and payload null; the caller must fill target and payload before
   * execute.
   */
  public FileSaveTask(Context context, int i, int i2) {
    super(context, i, i2);
    mode = MODE_BITMAP;
  }

  private static final int MODE_BITMAP = 1;
  private static final int MODE_EXPORT = 0;
}
