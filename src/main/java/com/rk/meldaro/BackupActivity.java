/*
 * Runs the backup screen: saving a CSV backup, an export, restoring from a picked file, and
 * resetting data. onClick routes four buttons. One opens a create-document picker whose result
 * (request 2) starts a SaveBackupTask, and one starts ExportOrResetTask in mode 0. One opens a
 * content picker through the RecordState helper (request code 100) that leads to the restore
 * dialog, and one shows ResetDialog, which starts ExportOrResetTask in mode 1. The latest task is
 * kept in backupTask and carried across configuration changes through the non-configuration
 * instance, with its context cleared and reattached. The picker helper's start time and picked Uri
 * are saved into a nested instance-state bundle.
 */
package com.rk.meldaro;

import app.backup.OnBackupLocalFileCreatedListener;
import app.backup.ExportOrResetTask;
import app.backup.ProgressDialogTask;
import app.backup.SaveBackupTask;
import backup.TaskListener;

import util.StringUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.colorpicker.BackupDialog;
import app.colorpicker.BaseDialogFragment;
import app.colorpicker.BackupCallback;
import picker.PickResultListener;
import app.format.RecordState;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import base.BaseActivity;

import app.backup2.TimeRecordUtils;

public class BackupActivity extends BaseActivity implements View.OnClickListener, TaskListener, OnBackupLocalFileCreatedListener, PickResultListener, BackupCallback {
   /**
    * Most recently started task; onRetainCustomNonConfigurationInstance hands it to the next
    * instance while it is unfinished.
    */
   public ProgressDialogTask backupTask;
   /**
    * Built in onCreate; onActivityResult, onClick and the instance-state methods all read it.
    */
   public RecordState filePickHelper;

   public static class ResetDialog extends BaseDialogFragment {
      @Override
      public final int getMessageResId() {
         return 2131886604;
      }

      @Override
      public final int getTitleResId() {
         return 2131886607;
      }

      @Override
      public final void onPositiveClick() {
         FragmentActivity frame = this.getActivity();
         if (frame instanceof BackupActivity) {
            BackupActivity context = (BackupActivity)frame;
            ExportOrResetTask exportOrResetTask = new ExportOrResetTask(frame, 1);

            context.backupTask = exportOrResetTask;
            exportOrResetTask.execute(new Void[0]);
            this.dismiss();
         }

      }
   }

   // Keeps a running task alive across configuration changes.
   @Override
   public final Object onRetainCustomNonConfigurationInstance() {
      ProgressDialogTask task = this.backupTask;
      if (task != null) {
         // The context is cleared whenever a task exists, even a finished one, so this destroyed
         // activity is not referenced; onCreate reattaches the new one.
         task.context = null;
         if (task.getStatus() != AsyncTask.Status.FINISHED) {
            return this.backupTask;
         }
      }

      return null;
   }

   public final void showRestoreDialog(Uri uri) {
      FragmentManager fragmentManager = this.getSupportFragmentManager();
      DialogFragment existingDialog = (BackupDialog)fragmentManager.findFragmentByTag("backup-restore-settings");
      // Dismissing any previous dialog with this tag keeps only one restore dialog on screen.
      if (existingDialog != null) {
         existingDialog.dismiss();
      }

      BackupDialog backupDialog = new BackupDialog();
      Bundle arguments = new Bundle();
      // A null Uri throws only after an existing dialog has already been dismissed.
      if (uri == null) {
         throw new IllegalArgumentException("One of rri or file should not be empty.");
      }

      arguments.putParcelable("uri", uri);
      backupDialog.setArguments(arguments);

      androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
      transaction.add(backupDialog, "backup-restore-settings");
      // commitAllowingStateLoss avoids the exception a plain commit throws after the state was
      // saved, which can happen when this runs from onActivityResult.
      transaction.commitAllowingStateLoss();
   }

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      if (1 == requestCode) {
         // -1 is the platform's OK result; only then is the backup creation time recorded.
         if (-1 == resultCode) {
            long currentTimeMillis = System.currentTimeMillis();
            android.support.v4.media.session.AppPreferences.config(this).edit().putLong("pref-backup-creation-time", currentTimeMillis).commit();
         }
      } else if (requestCode == 2 && resultCode == -1) {
         if (data != null) {
            Uri parcelUri = data.getData();
            SaveBackupTask saveBackupTask = new SaveBackupTask(this, parcelUri);
            this.backupTask = saveBackupTask;
            saveBackupTask.execute(new Void[0]);
         }
      } else {
         RecordState filePickHelper = this.filePickHelper;
         // The picker was started with the helper's request code (100 in onCreate), so only that
         // code is treated as a restore pick.
         if (requestCode == filePickHelper.position) {
            if (resultCode == -1) {
               Uri uri = data.getData();
               filePickHelper.uri = uri;
               Context mContext = filePickHelper.activity;

               try {
                  // Only the read and write grant bits from the returned intent are persisted; a
                  // failure is logged and the restore still goes on with the Uri.
                  int flags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                  mContext.getContentResolver().takePersistableUriPermission(uri, flags);
               } catch (Exception e1) {
                  Log.w("B2.c", "Failed to take persistable uri permission");
               }

               Uri savedUri = filePickHelper.uri;
               PickResultListener listener = filePickHelper.listener;

               if (savedUri != null) {
                  Uri uriToShow = filePickHelper.uri;
                  uriToShow.toString();
                  ((BackupActivity)listener).showRestoreDialog(uriToShow);
               } else ((BackupActivity)listener).showRestoreDialog(null);
            }
         } else super.onActivityResult(requestCode, resultCode, data);
      }
   }

   @Override
   public void onClick(View view) {
      int id = view.getId();
      if (id != 2131296454) {
         switch(id) {
         case 2131296360:
            String type = "text/csv";
            int mode = SaveBackupTask.DEFAULT_MODE;
            // The suggested name is "time_meter_backup_" plus the current date in the fallback
            // format plus ".csv"; the document picker returns the chosen Uri under request 2.
            String fileName = StringUtils.concat("time_meter_backup_", ((DateFormat)TimeRecordUtils.fallbackDateFormat.get()).format(new Date()), ".csv");

            Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType(type);
            intent.putExtra("android.intent.extra.TITLE", fileName);
            startActivityForResult(intent, 2);
            break;
         case 2131296361:
            ExportOrResetTask exportOrResetTask = new ExportOrResetTask(this, 0);
            this.backupTask = exportOrResetTask;
            exportOrResetTask.execute(new Void[0]);
            break;
         case 2131296362:
            RecordState filePickHelper = this.filePickHelper;
            Activity mContext = filePickHelper.activity;

            try {
               // The start time is stored before launching so onSaveInstanceState can keep it if
               // the activity is recreated while the picker is open.
               filePickHelper.date = new Date();
               Intent intentObject = new Intent("android.intent.action.GET_CONTENT");
               intentObject.addCategory("android.intent.category.OPENABLE");
               intentObject.setType("text/*");
               intentObject = Intent.createChooser(intentObject, null);
               // Started from the helper's activity with the helper's request code so
               // onActivityResult can recognise the result; if no app handles it, a toast is shown
               // instead.
               mContext.startActivityForResult(intentObject, filePickHelper.position);
            } catch (ActivityNotFoundException cnfe) {
               cnfe.toString();
               Toast.makeText(mContext, mContext.getString(2131886265), 1).show();
            }
            break;
         default:
            break;
         }
      } else {
         (new ResetDialog()).show(this.getSupportFragmentManager(), "data-reset");
      }

   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(2131492899);
      this.getSupportActionBar().show();
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      this.findViewById(2131296360).setOnClickListener(this);
      this.findViewById(2131296361).setOnClickListener(this);
      this.findViewById(2131296362).setOnClickListener(this);
      this.findViewById(2131296454).setOnClickListener(this);
      Object nonConfigInstance = this.getLastCustomNonConfigurationInstance();
      Object instance;
      if (nonConfigInstance != null) {
         instance = nonConfigInstance;
      } else {
         instance = null;
      }

      // The instanceof test also filters out null, when nothing was retained.
      if (instance instanceof ProgressDialogTask) {
         this.backupTask = (ProgressDialogTask)instance;
         this.backupTask.context = this;
      }

      // A fresh helper is built on every create; onRestoreInstanceState runs afterwards and
      // refills its date and Uri.
      RecordState filePickHelper = new RecordState();
      filePickHelper.date = null;
      filePickHelper.uri = null;
      filePickHelper.activity = this;
      filePickHelper.listener = this;
      filePickHelper.position = 100;
      this.filePickHelper = filePickHelper;
   }

   @Override
   public final void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      RecordState filePickHelper = this.filePickHelper;
      Bundle pickFileBundleState = savedInstanceState.getBundle("pick-file-helper");
      if (pickFileBundleState != null) {
         if (pickFileBundleState.containsKey("state-date-pick-file-intent-started")) {
            String dateAsString = pickFileBundleState.getString("state-date-pick-file-intent-started");
            Date dObj = null;

            try {
               // An unparsable or missing string leaves the restored date null.
               dObj = ((DateFormat)RecordState.timestampFormat.get()).parse(dateAsString);
            } catch (ParseException | NullPointerException e1) {
            }

            filePickHelper.date = dObj;
         }

         if (pickFileBundleState.containsKey("state-file-uri")) {
            Uri uri = Uri.parse(pickFileBundleState.getString("state-file-uri"));
            filePickHelper.uri = uri;
         }
      }

   }

   @Override
   public final void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      RecordState filePickHelper = this.filePickHelper;
      Bundle pickFileBundleState = new Bundle();
      Date date = filePickHelper.date;
      // Only non-null fields are written, but the nested bundle is always stored so the restore
      // path finds its key.
      if (date != null) {
         String dateString = ((DateFormat)RecordState.timestampFormat.get()).format(date);
         pickFileBundleState.putString("state-date-pick-file-intent-started", dateString);
      }

      Uri uri = filePickHelper.uri;
      if (uri != null) {
         pickFileBundleState.putString("state-file-uri", uri.toString());
      }

      outState.putBundle("pick-file-helper", pickFileBundleState);
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         this.onBackPressed();
         return true;
      } else {
         return super.onOptionsItemSelected(item);
      }
   }
}
