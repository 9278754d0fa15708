/*
 * Exercises the plug-in's edit screens and broadcast receivers the way a Tasker/Locale host does.
 * Edit activities are opened with the edit action and an optional stored bundle, saved by Up, and
 * read back as a result bundle and blurb. Stored bundles are sent as FIRE_SETTING broadcasts, and
 * the effects are checked through the content providers and the repository's current record.
 * Conditions are asked through ordered QUERY_CONDITION broadcasts whose final result code is read.
 * setUp installs an inline WorkManager so a fired action has finished once the main looper is
 * idled.
 */
package com.rk.meldaro.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.backup2.TimeRecordRepository;
import app.meldaro.db.NoteContract;
import app.meldaro.db.NotificationContract;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.R;
import com.rk.meldaro.WorkTestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The four plug-in jobs, reached as a host reaches them: the manifest's actions, extras and result codes. */
@RunWith(RobolectricTestRunner.class)
public class TaskerPluginTest {
  /**
   * Prefix of the plug-in's own bundle keys; bundle() and the assertions prepend it to short names
   * such as ACTION.
   */
  static final String EXTRA = "com.rk.meldaro.extra.";
  /**
   * Locale extras holding the stored bundle and the blurb text a host shows for it.
   */
  static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
  static final String BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";

  Context ctx;

  @Before
  public void setUp() {
    ctx = RuntimeEnvironment.getApplication();
    // Inline work makes each fire finish within the looper idle that follows it, and id 0 must be
    // bound so the widget updates that record changes send can be drawn.
    WorkTestHelper.runWorkAtOnce();
    WorkTestHelper.bindWidgetZero();
  }

  /**
   * The intent is explicit yet keeps the edit action, and carries the host capabilities extra; a
   * null stored bundle opens a blank screen and a non-null one reopens saved values, and idling
   * lets the screen's fragments settle.
   */
  static <T extends Activity> T open(Class<T> cls, String action, Bundle stored) {
    Intent edit = new Intent(action).setClass(RuntimeEnvironment.getApplication(), cls)
        .putExtra("net.dinglisch.android.tasker.extras.HOST_CAPABILITIES", 8);
    if (stored != null) edit.putExtra(BUNDLE, stored);
    T activity = Robolectric.buildActivity(cls, edit).setup().get();
    ShadowLooper.idleMainLooper();
    return activity;
  }

  /**
   * Up is the save path: it must finish with RESULT_OK and a result intent, whereas Back finishes
   * cancelled with no intent.
   */
  static Intent saveByUp(Activity activity) {
    shadowOf(activity).clickMenuItem(android.R.id.home);
    assertTrue(activity.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    return shadowOf(activity).getResultIntent();
  }

  /**
   * Dialogs are child fragments of the given fragment, looked up by tag after idling so the
   * transaction that shows them has committed.
   */
  static View dialogView(Fragment parent, String tag) {
    ShadowLooper.idleMainLooper();
    return ((DialogFragment) parent.getChildFragmentManager().findFragmentByTag(tag)).getView();
  }

  void fire(Bundle action) {
    // setPackage keeps the broadcast in the app, and the idle after it runs the receiver and its
    // inline work before the caller asserts.
    ctx.sendBroadcast(new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").setPackage(ctx.getPackageName()).putExtra(BUNDLE, action));
    ShadowLooper.idleMainLooper();
  }

  /**
   * The ordered broadcast starts with code 18 and the final receiver records the code left after
   * the plug-in's receiver ran, so a receiver that sets nothing leaves 18; the array lets the
   * anonymous class write the result.
   */
  int query(Bundle condition) {
    final int[] code = {0};
    ctx.sendOrderedBroadcast(new Intent("com.twofortyfouram.locale.intent.action.QUERY_CONDITION").setPackage(ctx.getPackageName())
        .putExtra(BUNDLE, condition), null, new BroadcastReceiver() {
          @Override public void onReceive(Context context, Intent intent) { code[0] = getResultCode(); }
        }, null, 18, null, null);
    ShadowLooper.idleMainLooper();
    return code[0];
  }

  /**
   * Takes key/value pairs, e.g. ("ACTION", "STOP") becomes EXTRA + "ACTION" = "STOP"; only strings
   * go in, so longs such as REMINDER are added by the caller, and an odd number of arguments
   * throws on the last key.
   */
  static Bundle bundle(String... keyValues) {
    Bundle b = new Bundle();
    for (int i = 0; i < keyValues.length; i += 2) b.putString(EXTRA + keyValues[i], keyValues[i + 1]);
    return b;
  }

  /**
   * Returns the row count; selection arguments are strings, so callers pass the id as "" + id.
   */
  int count(android.net.Uri uri, String selection, String... args) {
    try (Cursor c = ctx.getContentResolver().query(uri, null, selection, args, null)) { return c.getCount(); }
  }

  /** Edit an action: reminder dialog, description and tag; Up returns the bundle and blurb, and they reopen as saved. */
  @Test
  public void editActionWithReminderReturnsBundleAndBlurb() {
    // A blank screen starts with button_start checked; choosing add reminder unchecks it and shows
    // the label at its "15 minutes" default.
    TaskerSettingPluginActivity activity = open(TaskerSettingPluginActivity.class, "com.twofortyfouram.locale.intent.action.EDIT_SETTING", null);
    assertTrue(((RadioButton) activity.findViewById(R.id.button_start)).isChecked());
    activity.findViewById(R.id.button_add_reminder).performClick();
    assertFalse(((RadioButton) activity.findViewById(R.id.button_start)).isChecked());
    TextView reminder = activity.findViewById(R.id.reminder_label);
    assertEquals("15 minutes", reminder.getText().toString());
    reminder.performClick();
    // Spinner position 6 is expected to come back as 30 minutes, stored as 30 * 60000 = 1800000
    // ms, and repeating shows in the blurb.
    View dialog = dialogView(activity.mFragment, "notification");
    ((Spinner) dialog.findViewById(R.id.reminder_interval)).setSelection(6);
    ((CheckBox) dialog.findViewById(R.id.reminder_repeat)).setChecked(true);
    dialog.findViewById(R.id.confirm_button).performClick();
    ((TextView) activity.findViewById(R.id.description_input)).setText("Writing");
    ((TextView) activity.findViewById(R.id.tag_input)).setText("work");

    Intent result = saveByUp(activity);
    Bundle b = result.getBundleExtra(BUNDLE);
    assertEquals("ADD_REMINDER", b.getString(EXTRA + "ACTION"));
    assertEquals(30 * 60000L, b.getLong(EXTRA + "REMINDER"));
    assertTrue(b.getBoolean(EXTRA + "REMINDER_REPEATING"));
    assertEquals("Writing", b.getString(EXTRA + "DESCRIPTION"));
    // The replace keys name the description and tag keys joined by a space, the fields a host
    // substitutes variables in.
    assertEquals(EXTRA + "DESCRIPTION " + EXTRA + "TAG", b.getString("net.dinglisch.android.tasker.extras.VARIABLE_REPLACE_KEYS"));
    assertEquals("Add reminder (30 minutes / repeating): Writing #work", result.getStringExtra(BLURB));

    // Reopening with the saved bundle restores the radio choice, shows the reminder label again
    // and refills the tag.
    TaskerSettingPluginActivity again = open(TaskerSettingPluginActivity.class, "com.twofortyfouram.locale.intent.action.EDIT_SETTING", b);
    assertTrue(((RadioButton) again.findViewById(R.id.button_add_reminder)).isChecked());
    assertEquals(View.VISIBLE, again.findViewById(R.id.reminder_label).getVisibility());
    assertEquals("work", ((TextView) again.findViewById(R.id.tag_input)).getText().toString());
  }

  /** Edit an action: the note dialog fills an add-note action; Back returns nothing. */
  @Test
  public void noteDialogFillsNoteActionAndBackCancels() {
    TaskerSettingPluginActivity activity = open(TaskerSettingPluginActivity.class, "com.twofortyfouram.locale.intent.action.EDIT_SETTING", null);
    activity.findViewById(R.id.button_add_note).performClick();
    TextView note = activity.findViewById(R.id.note_label);
    note.performClick();
    View dialog = dialogView(activity.mFragment, "note");
    ((TextView) dialog.findViewById(R.id.note_input)).setText("Called the client");
    dialog.findViewById(R.id.confirm_button).performClick();
    // Confirming the dialog copies the note text onto the label, and the saved bundle and blurb
    // come from it.
    assertEquals("Called the client", note.getText().toString());
    Intent result = saveByUp(activity);
    assertEquals("Called the client", result.getBundleExtra(BUNDLE).getString(EXTRA + "NOTE"));
    assertEquals("Add note (Called the client)", result.getStringExtra(BLURB));

    TaskerSettingPluginActivity cancelled = open(TaskerSettingPluginActivity.class, "com.twofortyfouram.locale.intent.action.EDIT_SETTING", result.getBundleExtra(BUNDLE));
    // Back after reopening finishes with RESULT_CANCELED and no result intent, even though a
    // stored bundle was loaded.
    cancelled.onBackPressed();
    assertTrue(cancelled.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    assertNull(shadowOf(cancelled).getResultIntent());
  }

  /** Fire an action: start/pause/resume/stop through PauseResumeStopReceiver; reminder and note work changes the running record. */
  @Test
  public void fireActionsDriveTheRunningRecord() {
    // START with description and tag creates the active row whose id, read from column 0, ties the
    // reminder and note checks below to it.
    fire(bundle("ACTION", "START", "DESCRIPTION", "Writing", "TAG", "work"));
    Cursor active = ctx.getContentResolver().query(TimeRecordContract.ACTIVE_URI, null, null, null, null);
    assertTrue(active.moveToFirst());
    long id = active.getLong(0);
    assertEquals("Writing", active.getString(1));
    assertEquals("work", active.getString(3));
    active.close();

    Bundle reminder = bundle("ACTION", "ADD_REMINDER");
    // The reminder length is a long of 600000 ms, which the notification row stores as
    // in_duration.
    reminder.putLong(EXTRA + "REMINDER", 600000L);
    fire(reminder);
    // Only the note whose description matches the running "Writing" record is attached, so one
    // note row exists though two were fired.
    fire(bundle("ACTION", "ADD_NOTE", "NOTE", "Draft done", "DESCRIPTION", "Writing"));
    fire(bundle("ACTION", "ADD_NOTE", "NOTE", "Not mine", "DESCRIPTION", "Reading"));
    assertEquals(1, count(NotificationContract.CONTENT_URI, "record_id = ? AND in_duration = 600000", "" + id));
    assertEquals(1, count(NoteContract.CONTENT_URI, "record_id = ?", "" + id));
    fire(bundle("ACTION", "REMOVE_REMINDER"));
    // REMOVE_REMINDER leaves no notification row at all, not just none for this record.
    assertEquals(0, count(NotificationContract.CONTENT_URI, null));

    // A PAUSE naming "Reading" does not match the running "Writing" record, so the state stays 1;
    // a PAUSE without a description then pauses it.
    fire(bundle("ACTION", "PAUSE", "DESCRIPTION", "Reading"));
    assertEquals(1, state());
    fire(bundle("ACTION", "PAUSE"));
    assertEquals(2, state());
    fire(bundle("ACTION", "RESUME"));
    assertEquals(3, state());
    // After resume the current record is still the one started as "Writing", not a new one.
    assertEquals("Writing", TimeRecordRepository.getCurrentRecord(ctx, true).name);
    fire(bundle("ACTION", "STOP"));
    assertEquals(4, state());
  }

  /** The current record's state: 1 running, 2 paused, 3 resumed, 4 none. */
  int state() {
    // The true argument is the one WorkTestHelper passes to re-read the current record, so each
    // call sees the latest fired action.
    return TimeRecordRepository.getCurrentRecord(ctx, true).state;
  }

  /** Edit a condition: paused with description and tag; stopped drops both; the bundle reopens as saved. */
  @Test
  public void editConditionReturnsStateAndFilters() {
    TaskerConditionPluginActivity activity = open(TaskerConditionPluginActivity.class, "com.twofortyfouram.locale.intent.action.EDIT_CONDITION", null);
    // Pausing reveals the description and tag filters, which are saved along with the PAUSED
    // state.
    activity.findViewById(R.id.radio_pause).performClick();
    ((TextView) activity.findViewById(R.id.description_input)).setText("Writing");
    ((TextView) activity.findViewById(R.id.tag_input)).setText("work");
    Intent result = saveByUp(activity);
    Bundle b = result.getBundleExtra(BUNDLE);
    assertEquals("PAUSED", b.getString(EXTRA + "STATE"));
    assertEquals("Writing", b.getString(EXTRA + "DESCRIPTION"));
    assertEquals("work", b.getString(EXTRA + "TAG"));
    assertEquals("Paused:Writing #work", result.getStringExtra(BLURB));

    TaskerConditionPluginActivity stop = open(TaskerConditionPluginActivity.class, "com.twofortyfouram.locale.intent.action.EDIT_CONDITION", b);
    assertTrue(((RadioButton) stop.findViewById(R.id.radio_pause)).isChecked());
    assertEquals("Writing", ((TextView) stop.findViewById(R.id.description_input)).getText().toString());
    // Switching to stopped drops the description and tag from the bundle, and the blurb is just
    // "Stopped".
    stop.findViewById(R.id.radio_stop).performClick();
    result = saveByUp(stop);
    assertEquals("STOPPED", result.getBundleExtra(BUNDLE).getString(EXTRA + "STATE"));
    assertFalse(result.getBundleExtra(BUNDLE).containsKey(EXTRA + "DESCRIPTION"));
    assertEquals("Stopped", result.getStringExtra(BLURB));
  }

  /** Query a condition: 16 on a match, 17 on a state, description or tag mismatch, 18 left for an invalid bundle. */
  @Test
  public void queryConditionAnswers16Or17AndLeaves18() {
    // STOP first makes sure no record is current, whatever earlier setup left.
    fire(bundle("ACTION", "STOP"));
    assertEquals(16, query(bundle("STATE", "STOPPED")));
    fire(bundle("ACTION", "START", "DESCRIPTION", "Writing", "TAG", "work"));
    // A matching state with a matching description and tag gives 16, while the same state with
    // another tag gives 17.
    assertEquals(16, query(bundle("STATE", "STARTED_OR_RESUMED", "DESCRIPTION", "Writing", "TAG", "work")));
    assertEquals(17, query(bundle("STATE", "STARTED_OR_RESUMED", "TAG", "home")));
    assertEquals(17, query(bundle("STATE", "PAUSED")));
    // Once paused, a description filter alone is enough to decide 16 or 17.
    fire(bundle("ACTION", "PAUSE"));
    assertEquals(16, query(bundle("STATE", "PAUSED", "DESCRIPTION", "Writing")));
    assertEquals(17, query(bundle("STATE", "PAUSED", "DESCRIPTION", "Reading")));
    // An unknown state name and a missing bundle both leave the initial 18 untouched.
    assertEquals(18, query(bundle("STATE", "RUNNING")));
    assertEquals(18, query(null));
  }
}
