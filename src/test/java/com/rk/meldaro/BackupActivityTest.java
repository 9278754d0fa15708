/*
 * Drives the backup screen end to end under Robolectric. Each test reaches the screen from the
 * hub, seeds records and notes through the content resolver, clicks the screen's buttons, and
 * answers its document requests and dialogs by hand. It then compares text snapshots of the stored
 * records taken before and after. The screen does its work in an AsyncTask, so every action waits
 * for that task and then idles the main looper to deliver the result toast. Picked documents are
 * uris whose streams are registered on the shadow resolver and backed by temporary files.
 */
package com.rk.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.fragment.app.DialogFragment;

import app.meldaro.db.NoteContract;
import app.meldaro.db.TimeRecordContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.UncheckedIOException;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Hub backup tile -> BackupActivity: save, reset, restore (merge, overwrite), export and share, a bad file. */
@RunWith(RobolectricTestRunner.class)
public class BackupActivityTest {

  /**
   * All seeding and snapshots go through the application's resolver, which reaches the same
   * provider the screen reads and writes.
   */
  private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

  private BackupActivity openBackup() throws ReflectiveOperationException {
    HubTest.clearFileProviderPaths();
    HubActivity hub = Robolectric.buildActivity(HubActivity.class).setup().get();
    // Clicking the hub tile checks that it starts the screen. Robolectric does not launch started
    // activities itself, so the captured intent is used to build BackupActivity.
    hub.findViewById(R.id.launcher_gallery_backup).performClick();
    Intent next = shadowOf(hub).getNextStartedActivity();
    return Robolectric.buildActivity(BackupActivity.class, next).setup().get();
  }

  /** Waits for the task the screen started, then runs its onPostExecute. */
  private static void finish(BackupActivity activity) {
    // Polls until the task is FINISHED, because its onPostExecute is only posted to the main
    // looper, which the next line then drains.
    MainScreenTest.waitFor(() -> activity.backupTask.getStatus() == AsyncTask.Status.FINISHED);
    ShadowLooper.idleMainLooper();
  }

  /**
   * Inserts one finished record, then one note row per note with created times one minute apart
   * (10:00, 10:01, ...), so the notes sort in the order given. This time pattern holds for at most
   * ten notes.
   */
  private long addRecord(String descr, String tag, String start, String end, long duration, String uid, String... notes) {
    ContentValues values = new ContentValues();
    values.put("s_descr", descr);
    values.put("tag", tag);
    values.put("s_date", start);
    values.put("e_date", end);
    values.put("duration", duration);
    values.put("uid", uid);
    long id = ContentUris.parseId(resolver.insert(TimeRecordContract.CONTENT_URI, values));
    for (int i = 0; i < notes.length; i++) {
      ContentValues note = new ContentValues();
      note.put("content", notes[i]);
      note.put("created", "2026-03-02 10:0" + i + ":00");
      note.put("record_id", id);
      resolver.insert(NoteContract.CONTENT_URI, note);
    }
    return id;
  }

  private void addRecords() {
    // Holds quotes, commas, a null tag and a duration with a 5-second remainder: values a save and
    // restore must bring back exactly.
    addRecord("Review \"draft\", part 2", "writing", "2026-03-02 09:00:00", "2026-03-02 10:30:00", 5400000L,
        "0b9c7d4e-1111-4a5b-9c00-000000000001", "first pass", "second, with \"quotes\"");
    addRecord("Standup", "work", "2026-03-02 11:00:00", "2026-03-02 11:15:00", 900000L,
        "0b9c7d4e-1111-4a5b-9c00-000000000002");
    addRecord("Reading", null, "2026-03-03 20:00:00", "2026-03-03 21:00:05", 3605000L,
        "0b9c7d4e-1111-4a5b-9c00-000000000003", "chapter 4");
  }

  /** Every finished record with its notes, one line each, ordered by uid. */
  private String records() {
    StringBuilder sb = new StringBuilder();
    try (Cursor c = resolver.query(TimeRecordContract.CONTENT_URI,
        new String[] {"_id", "s_descr", "tag", "s_date", "e_date", "duration", "uid"}, "duration IS NOT NULL", null, "uid")) {
      while (c.moveToNext()) {
        // Columns 1 to 6 leave out _id, which changes when records are re-inserted; a null value
        // is appended as the text "null".
        for (int i = 1; i < 7; i++) sb.append(c.getString(i)).append('|');
        try (Cursor n = resolver.query(NoteContract.CONTENT_URI, new String[] {"content", "created"},
            "record_id = ?", new String[] {c.getString(0)}, "created")) {
          while (n.moveToNext()) sb.append(" [").append(n.getString(0)).append(" @ ").append(n.getString(1)).append(']');
        }
        sb.append('\n');
      }
    }
    return sb.toString();
  }

  /** A picked document: the device's documents provider stands behind such a uri. */
  private Uri document(File file) {
    // The uri only has to look like a documents provider uri, since its streams come from the
    // suppliers registered on the shadow resolver below.
    Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/" + file.getName());
    shadowOf(resolver).registerOutputStreamSupplier(uri, () -> {
      // Each open creates a fresh stream on the file, so the same file can be written by a save
      // and read by later restores. The IOException is wrapped because the supplier lambda cannot
      // throw a checked exception.
      try { return new FileOutputStream(file); } catch (IOException e) { throw new UncheckedIOException(e); }
    });
    shadowOf(resolver).registerInputStreamSupplier(uri, () -> {
      try { return new FileInputStream(file); } catch (IOException e) { throw new UncheckedIOException(e); }
    });
    return uri;
  }

  private File saveBackup(BackupActivity activity) throws Exception {
    File file = File.createTempFile("backup", ".csv");
    activity.findViewById(R.id.backup_create).performClick();
    // The save button asks for a new document, and the test answers in place of the picker with
    // the temporary file's uri.
    Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals("android.intent.action.CREATE_DOCUMENT", create.getAction());
    shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(document(file)));
    finish(activity);
    // The toast only appears once the background task has finished, so it confirms that the write
    // completed.
    assertEquals(activity.getString(R.string.data_backup_saved), ShadowToast.getTextOfLatestToast());
    return file;
  }

  private void restore(BackupActivity activity, File file, int modeId) throws Exception {
    activity.findViewById(R.id.backup_restore).performClick();
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document(file)));
    // Idling lets the screen react to the pick result by showing its restore options dialog, which
    // is then found by tag.
    ShadowLooper.idleMainLooper();
    DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("backup-restore-settings");
    ((android.widget.RadioGroup) dialog.getView().findViewById(R.id.radio_group_restore)).check(modeId);
    dialog.getView().findViewById(R.id.confirm_button).performClick();
    finish(activity);
  }

  @Test
  public void saveResetRestoreRoundTrip() throws Exception {
    addRecords();
    String before = records();
    BackupActivity activity = openBackup();
    File file = saveBackup(activity);

    activity.findViewById(R.id.data_reset).performClick();
    ShadowLooper.idleMainLooper();
    DialogFragment confirm = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("data-reset");
    confirm.getView().findViewById(R.id.confirm_button).performClick();
    finish(activity);
    assertEquals(activity.getString(R.string.reset_data_done), ShadowToast.getTextOfLatestToast());
    // An empty snapshot shows that the reset removed every finished record.
    assertEquals("", records());

    restore(activity, file, R.id.radio_backup_merge);
    // The count 9 matches the number of rows the export test reads for the same three records.
    assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Backup restored: 9 records read"));
    // Equal snapshots mean descriptions, tags, dates, durations, uids and notes all came back as
    // they were saved.
    assertEquals(before, records());
  }

  @Test
  public void mergeKeepsAndOverwriteReplacesChangedRecord() throws Exception {
    addRecords();
    String before = records();
    BackupActivity activity = openBackup();
    File file = saveBackup(activity);
    ContentValues change = new ContentValues();
    change.put("s_descr", "Standup (changed)");
    // The edit comes after the backup, so the file still holds the old description for this uid.
    resolver.update(TimeRecordContract.CONTENT_URI, change, "uid = ?", new String[] {"0b9c7d4e-1111-4a5b-9c00-000000000002"});
    String changed = records();

    restore(activity, file, R.id.radio_backup_merge);
    // Merge keeps the local version of a record whose uid already exists.
    assertEquals(changed, records());
    restore(activity, file, R.id.radio_backup_overwrite);
    // Overwrite replaces that record with the backup's version, which restores the snapshot taken
    // before the edit.
    assertEquals(before, records());
  }

  @Test
  public void exportSharesCsvOfAllRecords() throws Exception {
    addRecords();
    BackupActivity activity = openBackup();
    activity.findViewById(R.id.backup_export).performClick();
    finish(activity);
    // The export ends by starting a chooser for a result, and the send intent is carried inside
    // the chooser's extras.
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("com.rk.meldaro.fileprovider", stream.getAuthority());
    // The shared file is read back through the resolver from the app's file provider uri, and then
    // parsed as CSV.
    java.util.List<String[]> rows = new com.opencsv.CSVReader(new java.io.InputStreamReader(resolver.openInputStream(stream))).readAll();
    assertEquals(9, rows.size());
    for (String[] row : rows) assertEquals(7, row.length);
    String[] standup = rows.get(1);
    // For this row, 900000 ms appears as 0:15:00 in column 4, and column 5 is empty.
    assertEquals("Standup|work|0:15:00||0b9c7d4e-1111-4a5b-9c00-000000000002",
        String.join("|", standup[0], standup[1], standup[4], standup[5], standup[6]));

    // A result from the chooser makes the screen store the backup time that the next line checks.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
    // The stored time is only checked to be set, because its value depends on the clock.
    assertTrue(android.support.v4.media.session.AppPreferences.config(activity).getLong("pref-backup-creation-time", 0) > 0);
  }

  @Test
  public void fileThatIsNoBackupIsRefused() throws Exception {
    String before = records();
    File bad = File.createTempFile("notes", ".txt");
    try (FileWriter out = new FileWriter(bad)) {
      // Plain text with commas and an unterminated quote, which the restore must reject.
      out.write("Shopping list\nmilk, bread, eggs, butter, jam\n\"unclosed, quote\n");
    }
    BackupActivity activity = openBackup();
    // Overwrite is chosen so that accepting this file would be able to change the stored records,
    // which the snapshot comparison would catch.
    restore(activity, bad, R.id.radio_backup_overwrite);
    assertEquals("No records found in the backup file.", ShadowToast.getTextOfLatestToast());
    assertEquals(before, records());
  }
}
