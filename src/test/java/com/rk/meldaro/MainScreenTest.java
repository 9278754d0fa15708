/*
 * Drives MainActivity end to end: starting, pausing, resuming and stopping a record, sharing, the
 * ticking sound service, notes and reminders. It also covers the ongoing notification's buttons,
 * boot and time-zone broadcasts, continuing a recent record and quick log. The screen has two
 * fragment slots found by tag. START_STOP holds AddRecordFragment when idle and TimerFragment
 * while recording, and LIST holds RecentRecordsFragment or NotesFragment; most steps wait for the
 * swap between them. Work finishes asynchronously, so waitFor polls a condition while idling the
 * main looper. Each activity opened through open() is kept so that tearDown destroys it.
 */
package com.rk.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.backup2.TimeRecordRepository;
import app.backup2.TimeRecordUtils;
import app.entry.AddRecordFragment;
import app.entry.NotesFragment;
import app.entry.RecentRecordsFragment;
import app.entry.TimerFragment;
import app.meldaro.db.NoteContract;
import app.meldaro.db.NotificationContract;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.service.TickingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen, tracking, notes and reminders of the running record, recent records. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  /**
   * These tags must match the activity's fragment tags character for character; on a mismatch
   * slot() returns null and each waitFor times out.
   */
  static final String LIST = "MAIN_ACITIVITY-RECENT_OR_NOTES";
  static final String START_STOP = "MAIN_ACTIVITY-START_OR_STOP";
  final Context app = RuntimeEnvironment.getApplication();

  @Before
  public void setUp() {
    WorkTestHelper.runWorkAtOnce();
    WorkTestHelper.bindWidgetZero();
  }

  static void waitFor(BooleanSupplier done) {
    // At most 200 rounds of an idle plus a 20 ms sleep (about four seconds). The final assertion
    // turns a timeout into a clear failure rather than a later cast or null error.
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      ShadowLooper.idleMainLooper();
      try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
    assertTrue(done.getAsBoolean());
  }

  /** Activities of this test, destroyed after it so that their loaders deliver nothing into the next test. */
  final List<ActivityController<?>> opened = new ArrayList<>();

  @After
  public void tearDown() {
    // A controller whose activity already finished or was destroyed throws here; the exception is
    // swallowed so the remaining activities are still torn down.
    for (ActivityController<?> controller : opened) {
      try { controller.pause().stop().destroy(); } catch (RuntimeException finishedAlready) { }
    }
  }

  <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
    // The controller is added to the list before setup, so tearDown also covers an activity whose
    // setup throws.
    ActivityController<T> controller = Robolectric.buildActivity(type, intent);
    opened.add(controller);
    return controller.setup().get();
  }

  MainActivity start() {
    // The launcher intent gives the activity the same action and category it gets when opened from
    // the home screen.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.rk.meldaro");
    MainActivity activity = open(MainActivity.class, launch);
    // Nothing is deleted in this class, so the recent list shows the records the database already
    // holds. The wait requires more than two entries and RecentRecordsFragment in the list slot.
    waitFor(() -> slot(activity, LIST) instanceof RecentRecordsFragment && ((RecentRecordsFragment) slot(activity, LIST)).listView.getCount() > 2);
    return activity;
  }

  static Fragment slot(MainActivity a, String tag) {
    return a.getSupportFragmentManager().findFragmentByTag(tag);
  }

  static TimerFragment timer(MainActivity a) {
    // Besides the fragment swap, the timer's ready flag must be set before its fields are read.
    waitFor(() -> slot(a, START_STOP) instanceof TimerFragment && ((TimerFragment) slot(a, START_STOP)).ready);
    return (TimerFragment) slot(a, START_STOP);
  }

  /** Types into the idle screen's fields and presses start; returns the timer once it shows the record. */
  static TimerFragment startRecord(MainActivity a, String descr, String tag) {
    // The cast assumes the idle screen is showing. append adds to any text already typed, so
    // passing "" keeps fields that autocomplete filled in.
    AddRecordFragment add = (AddRecordFragment) slot(a, START_STOP);
    add.descriptionInput.getText().append(descr);
    add.tagInput.getText().append(tag);
    add.saveButton.performClick();
    return timer(a);
  }

  Cursor query(android.net.Uri uri, String selection, String... args) {
    // A null projection keeps table column order, which the tests index by number: 0 id, 1
    // description, 3 tag, 4 start, 5 end, 6 duration. An empty result leaves the cursor before the
    // first row, and getCount still works on it.
    Cursor c = app.getContentResolver().query(uri, null, selection, args, null);
    c.moveToFirst();
    return c;
  }

  static View dialogView(MainActivity a, String tag) {
    ShadowLooper.idleMainLooper();
    // Idling first lets the pending dialog transaction commit, so the fragment and its view exist.
    return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getView();
  }

  @Test
  public void typingSuggestsDescriptionsAndStartSwapsToTheRunningRecord() {
    ContentValues done = new ContentValues();
    // A finished record whose description the autocomplete can match against "Wri".
    done.put("s_descr", "Write report");
    done.put("tag", "report");
    done.put("s_date", "2020-01-02 10:00:00");
    done.put("e_date", "2020-01-02 11:00:00");
    done.put("duration", 3600000L);
    done.put("uid", "main-screen-test");
    app.getContentResolver().insert(TimeRecordContract.CONTENT_URI, done);
    MainActivity a = start();
    AddRecordFragment add = (AddRecordFragment) slot(a, START_STOP);
    add.descriptionInput.requestFocus();
    add.descriptionInput.getText().append("Wri");
    // Advancing the looper 400 ms runs the input's delayed filtering, which is posted rather than
    // run at once.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    ListAdapter suggestions = add.descriptionInput.getAdapter();
    waitFor(() -> suggestions.getCount() > 0);
    Cursor first = (Cursor) suggestions.getItem(0);
    // Each suggestion row exposes a "description" column.
    assertEquals("Write report", first.getString(first.getColumnIndex("description")));
    assertTrue(add.descriptionInput.isPopupShowing());
    add.descriptionInput.setListSelection(0);
    // Completing the suggestion is expected to also fill the tag from the matched record, checked
    // by the next wait.
    add.descriptionInput.performCompletion();
    waitFor(() -> "report".equals(add.tagInput.getText().toString()));

    // Empty strings keep the description and tag that completion put into the fields.
    TimerFragment timer = startRecord(a, "", "");
    Cursor c = query(TimeRecordContract.ACTIVE_URI, null);
    assertEquals("Write report", c.getString(1));
    assertEquals("report", c.getString(3));
    // The "current-id" preference holds the active row's id, and stopping resets it to -1.
    assertEquals(c.getLong(0), app.getSharedPreferences("config", 0).getLong("current-id", -1));
    assertEquals("\u201CWrite report\u201D", timer.nameText.getText().toString());
    assertEquals(app.getString(R.string.start), timer.statusText.getText().toString());
    assertTrue(timer.chronometer.started);
    assertTrue(slot(a, LIST) instanceof NotesFragment);
    assertTrue(a.revealLayout.isShown());
  }

  @Test
  public void blankDescriptionStartsAnUntitledRecord() {
    // Whitespace-only text is saved as the platform's "untitled" string, and an empty tag is
    // stored as null.
    startRecord(start(), "   ", "");
    Cursor c = query(TimeRecordContract.ACTIVE_URI, null);
    assertEquals(app.getString(android.R.string.untitled), c.getString(1));
    assertTrue(c.isNull(3));
  }

  @Test
  public void pauseThenResumeStartsANewSegment() {
    MainActivity a = start();
    TimerFragment timer = startRecord(a, "Coding", "work");
    long first = timer.recordId;
    ContentValues earlier = new ContentValues();
    // Moves the start a minute earlier through the storage date format, so the first segment has
    // real length before it is paused.
    earlier.put("s_date", TimeRecordUtils.getStorageDateFormat().format(timer.startTime - 60000));
    app.getContentResolver().update(ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, first), earlier, null, null);
    timer.toggleButton.performClick();
    waitFor(() -> timer.ready && !timer.running);
    assertEquals(app.getString(R.string.paused_), timer.statusText.getText().toString());
    // Pausing sets column 5, the end date, on the first segment.
    assertFalse(query(ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, first), null).isNull(5));

    timer.toggleButton.performClick();
    waitFor(() -> timer.ready && timer.running);
    // Resuming inserts a new row with a new id; both segments share the description, so two rows
    // match.
    assertTrue(first != timer.recordId);
    assertEquals(app.getString(R.string.resumed_), timer.statusText.getText().toString());
    Cursor c = query(TimeRecordContract.CONTENT_URI, "s_descr = 'Coding'");
    assertEquals(2, c.getCount());
  }

  @Test
  @Config(qualifiers = "h2000dp") // room for the older row when a day heading splits the list (just after midnight)
  public void stopFinishesTheRecordAndTheListHighlightsItOnce() {
    MainActivity a = start();
    TimerFragment timer = startRecord(a, "Coding", "work");
    long id = timer.recordId;
    // actionButton stops the record and brings back the idle screen and the recent list.
    timer.actionButton.performClick();
    waitFor(() -> slot(a, START_STOP) instanceof AddRecordFragment && slot(a, LIST) instanceof RecentRecordsFragment);
    RecentRecordsFragment list = (RecentRecordsFragment) slot(a, LIST);
    // More than seven rows and a finished highlight animation are needed before the rows can be
    // inspected.
    waitFor(() -> list.listView.getCount() > 7 && list.animationDone);
    // animateFromId returns to -1 once the highlight has run, which keeps it from running a second
    // time.
    assertEquals(-1, list.animateFromId);
    // The just-finished record is expected at position 1 of the list.
    assertEquals(id, list.listView.getItemIdAtPosition(1));
    View highlighted = list.listView.getChildAt(1).findViewById(R.id.time_interval);
    assertEquals(1, shadowOf(highlighted).getAnimations().size());
    // A forced relayout rebinds the visible rows; the count staying at 1 shows rebinding does not
    // start the highlight again.
    list.listView.requestLayout();
    ShadowLooper.idleMainLooper();
    assertEquals(1, shadowOf(highlighted).getAnimations().size());
    View older = list.listView.getChildAt(2).findViewById(R.id.time_interval);
    assertEquals(0, shadowOf(older).getAnimations().size());
    // Column 6, the duration, is set when the record stops.
    assertFalse(query(ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, id), null).isNull(6));
    assertEquals(-1, app.getSharedPreferences("config", 0).getLong("current-id", -1));
    assertTrue(a.revealLayout.isShown());
    // Notification id 1, the ongoing one, is removed on stop.
    assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1));
  }

  @Test
  public void stopWhilePausedFinishesEverySegmentAtThePause() {
    MainActivity a = start();
    TimerFragment timer = startRecord(a, "Coding", "work");
    timer.toggleButton.performClick();
    waitFor(() -> timer.ready && !timer.running);
    // The pause time is read before stopping. With no resume there is one segment, and it keeps
    // this end time instead of the stop time, with duration equal to end minus start.
    long pausedAt = timer.stopTime;
    timer.actionButton.performClick();
    waitFor(() -> slot(a, START_STOP) instanceof AddRecordFragment);
    Cursor c = query(TimeRecordContract.CONTENT_URI, "s_descr = 'Coding'");
    assertEquals(1, c.getCount());
    assertEquals(pausedAt, c.getLong(5));
    assertEquals(pausedAt - c.getLong(4), c.getLong(6));
  }

  @Test
  public void shareOffersTheRecordTextAndStopsWhenSetTo() {
    MainActivity a = start();
    // The chooser wraps an intent whose text starts with the description and "#tag" on the first
    // line.
    startRecord(a, "Coding", "work").shareButton.performClick();
    Intent chooser = shadowOf(a).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Coding #work\n"));
    // By default sharing leaves the record running.
    assertEquals(1, query(TimeRecordContract.ACTIVE_URI, null).getCount());

    // With "share-stop-on-share" on, sharing still opens the chooser but also stops the record.
    app.getSharedPreferences("config", 0).edit().putBoolean("share-stop-on-share", true).commit();
    ((TimerFragment) slot(a, START_STOP)).shareButton.performClick();
    assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
    waitFor(() -> slot(a, START_STOP) instanceof AddRecordFragment);
    assertEquals(0, query(TimeRecordContract.ACTIVE_URI, null).getCount());
  }

  @Test
  public void tickingButtonStepsTheModeAndStartsTheService() {
    MainActivity a = start();
    TimerFragment timer = startRecord(a, "Coding", "work");
    timer.tickingIcon.performClick();
    // One click steps the "ticking" mode from 0 to 1 and starts TickingService.
    assertEquals(1, app.getSharedPreferences("config", 0).getInt("ticking", 0));
    Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    assertEquals(TickingService.class.getName(), service.getComponent().getClassName());
    assertEquals(R.drawable.ic_timer_white_24dp, shadowOf(timer.tickingIcon.getDrawable()).getCreatedFromResId());

    TickingService ticking = Robolectric.buildService(TickingService.class, service).create().get();
    // The started service is built from the captured intent and its start command is called by
    // hand, since nothing else runs it.
    ticking.onStartCommand(service, 0, 1);
    assertNotNull(ticking.wakeLock);
    assertNotNull(shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest());
    // Reports a completed sound load, then advances the looper two seconds so delayed work runs
    // before soundId is read.
    ticking.onLoadComplete(ticking.soundPool, 7, 0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(1, ticking.soundId);
    // A call takes the focus for a while, then a notification asks the freed pool to duck.
    ticking.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
    ticking.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
    // A permanent focus loss sets "ticking" back to 0, stops the service and restores the idle
    // icon.
    ticking.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
    assertEquals(0, app.getSharedPreferences("config", 0).getInt("ticking", -1));
    assertTrue(shadowOf(ticking).isStoppedBySelf());
    assertEquals(R.drawable.ic_ondemand_video_black_24dp, shadowOf(timer.tickingIcon.getDrawable()).getCreatedFromResId());
  }

  @Test
  public void notesAreAddedEditedAndDeleted() {
    MainActivity a = start();
    long id = startRecord(a, "Coding", "work").recordId;
    NotesFragment notes = (NotesFragment) slot(a, LIST);
    waitFor(() -> notes.addButton.isShown());
    notes.addButton.performClick();
    // The note dialog is found by its fragment tag after idling.
    View dialog = dialogView(a, "NotesFragment-DIALOG");
    ((android.widget.EditText) dialog.findViewById(R.id.note_input)).setText("  ");
    // A whitespace-only note is refused with a toast, and the dialog stays open, so its view is
    // reused below.
    dialog.findViewById(R.id.confirm_button).performClick();
    assertEquals(app.getString(R.string.msg_empty_note), ShadowToast.getTextOfLatestToast());
    ((android.widget.EditText) dialog.findViewById(R.id.note_input)).setText("call back");
    dialog.findViewById(R.id.confirm_button).performClick();
    // More than three rows means the saved note has appeared in the list.
    waitFor(() -> notes.listView.getCount() > 3);
    Cursor note = query(NoteContract.CONTENT_URI, "record_id = ?", "" + id);
    assertEquals("call back", note.getString(2));

    // The note is expected at child 2; clicking it opens the same dialog for editing.
    View row = notes.listView.getChildAt(2);
    notes.listView.performItemClick(row, 2, notes.listView.getItemIdAtPosition(2));
    dialog = dialogView(a, "NotesFragment-DIALOG");
    ((android.widget.EditText) dialog.findViewById(R.id.note_input)).setText("called back");
    dialog.findViewById(R.id.confirm_button).performClick();
    // Editing rewrites the same note row, and no second one is added.
    assertEquals("called back", query(NoteContract.CONTENT_URI, "record_id = ?", "" + id).getString(2));

    // The running record's notes are deleted in the editor its menu item opens.
    shadowOf(a).clickMenuItem(R.id.edit_record);
    // The editor is opened from the intent the menu item started and is torn down with the others
    // after the test.
    EditTimeRecordActivity editor = open(EditTimeRecordActivity.class, shadowOf(a).getNextStartedActivity());
    NotesFragment editNotes = (NotesFragment) editor.getSupportFragmentManager().getFragments().stream()
        .filter(f -> f instanceof NotesFragment).findFirst().get();
    waitFor(() -> editNotes.listView.getCount() > 3 && editNotes.listView.getChildAt(2) != null);
    // Deleting from the editor leaves no notes for the record.
    editNotes.listView.getChildAt(2).findViewById(R.id.action_delete_note).performClick();
    assertEquals(0, query(NoteContract.CONTENT_URI, "record_id = ?", "" + id).getCount());
  }

  @Test
  public void reminderIsListedAndItsAlarmShowsANotification() {
    MainActivity a = start();
    TimerFragment timer = startRecord(a, "Coding", "work");
    NotesFragment notes = (NotesFragment) slot(a, LIST);
    waitFor(() -> notes.footerButton.isShown());
    notes.footerButton.performClick();
    // Confirming the reminder dialog without changes stores a 60000 ms reminder for the running
    // record.
    dialogView(a, "NotesFragment-DIALOG").findViewById(R.id.confirm_button).performClick();
    Cursor reminder = query(NotificationContract.CONTENT_URI, null);
    assertEquals(timer.recordId, reminder.getLong(reminder.getColumnIndex("record_id")));
    assertEquals(60000L, reminder.getLong(reminder.getColumnIndex("in_duration")));
    waitFor(() -> timer.notificationFragment.firstRow != null && timer.notificationFragment.firstRow.isShown());
    // Leaving the screen and coming back delivers the same list again, and it still shows.
    opened.get(0).pause().stop().restart().start().resume();
    ShadowLooper.idleMainLooper();
    assertTrue(timer.notificationFragment.firstRow.isShown());

    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    // The alarm's saved intent carries the delay as "time" and the reminder row id as "notifId".
    Intent fired = shadowOf(alarm.operation).getSavedIntent();
    assertEquals(60000L, fired.getLongExtra("time", 0));
    assertEquals(reminder.getLong(0), fired.getLongExtra("notifId", -1));
    // The intent is broadcast directly instead of waiting for the alarm to fire.
    app.sendBroadcast(fired);
    ShadowLooper.idleMainLooper();
    Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    assertEquals("meldaro_notification_channel", shown.getChannelId());
    assertTrue((shown.defaults & Notification.DEFAULT_SOUND) != 0);
    // A one-shot reminder's row is removed once it has fired.
    assertEquals(0, query(NotificationContract.CONTENT_URI, null).getCount());
  }

  @Test
  public void repeatingReminderKeepsItsRowAndIsSetAgain() {
    MainActivity a = start();
    startRecord(a, "Coding", "work");
    NotesFragment notes = (NotesFragment) slot(a, LIST);
    waitFor(() -> notes.footerButton.isShown());
    notes.footerButton.performClick();
    View dialog = dialogView(a, "NotesFragment-DIALOG");
    ((android.widget.CheckBox) dialog.findViewById(R.id.reminder_repeat)).setChecked(true);
    ((android.widget.Spinner) dialog.findViewById(R.id.reminder_interval)).setSelection(2);
    dialog.findViewById(R.id.confirm_button).performClick();
    assertEquals(600000L, app.getSharedPreferences("config", 0).getLong("last-reminder", 0));
    ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
    assertTrue(fired.getBooleanExtra("repeat", false));
    ContentValues earlier = new ContentValues();
    // Backdating "created" makes the refresh after firing detectable.
    earlier.put("created", "2020-01-01 00:00:00");
    app.getContentResolver().update(NotificationContract.CONTENT_URI, earlier, null, null);

    app.sendBroadcast(fired);
    ShadowLooper.idleMainLooper();
    Cursor kept = query(NotificationContract.CONTENT_URI, null);
    assertEquals(1, kept.getCount());
    // The repeating row is kept with a refreshed "created", and the next alarm is set at created
    // plus the 600000 ms interval.
    assertTrue(kept.getLong(kept.getColumnIndex("created")) > 1577836800000L);
    assertEquals(kept.getLong(kept.getColumnIndex("created")) + 600000L, alarms.getNextScheduledAlarm().triggerAtTime);
  }

  @Test
  public void ongoingNotificationPausesResumesAndStops() throws Exception {
    MainActivity a = start();
    TimerFragment timer = startRecord(a, "Coding", "work");
    long id = timer.recordId;
    NotificationManager nm = app.getSystemService(NotificationManager.class);
    // The running record's notification uses id 1 and is marked ongoing.
    Notification ongoing = shadowOf(nm).getNotification(1);
    assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
    assertEquals("meldaro_notification_channel", ongoing.getChannelId());

    // Applying the RemoteViews inflates real views, so clicking their buttons sends the pending
    // intents behind them.
    View views = ongoing.contentView.apply(a, new FrameLayout(a));
    assertEquals("Coding", ((TextView) views.findViewById(R.id.text_view_description)).getText().toString());
    views.findViewById(R.id.button_pause).performClick();
    waitFor(() -> timer.ready && !timer.running);
    assertFalse(query(ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, id), null).isNull(5));

    // The notification is fetched again because pausing replaces it; resuming must give the timer
    // a new record id.
    shadowOf(nm).getNotification(1).contentView.apply(a, new FrameLayout(a)).findViewById(R.id.button_resume).performClick();
    waitFor(() -> timer.ready && timer.running && timer.recordId != id);

    shadowOf(nm).getNotification(1).contentView.apply(a, new FrameLayout(a)).findViewById(R.id.button_stop).performClick();
    waitFor(() -> slot(a, START_STOP) instanceof AddRecordFragment);
    assertEquals(0, query(TimeRecordContract.ACTIVE_URI, null).getCount());
    assertEquals(-1, app.getSharedPreferences("config", 0).getLong("current-id", -1));
  }

  @Test
  public void bootRestoresTheNotificationAndTimeZoneChangeRezonesTheFormats() {
    MainActivity a = start();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // a chronometer base of 0 reads as "not recording"
    startRecord(a, "Coding", "work");
    NotificationManager nm = app.getSystemService(NotificationManager.class);
    nm.cancelAll();
    TimeRecordRepository.cachedRecord = null; // the process starts anew at boot
    // The boot broadcast must post the ongoing notification again for the still-active record.
    app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
    ShadowLooper.idleMainLooper();
    assertEquals("meldaro_notification_channel", shadowOf(nm).getNotification(1).getChannelId());

    TimeZone before = TimeZone.getDefault();
    try {
      // try/finally restores the default zone and broadcasts the change again, so later tests see
      // formats in the original zone.
      TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
      app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
      ShadowLooper.idleMainLooper();
      assertEquals("Asia/Tokyo", TimeRecordUtils.timeFormat24h.get().getTimeZone().getID());
      // The storage format stays in GMT while display formats follow the new default zone.
      assertEquals("GMT", TimeRecordUtils.getStorageDateFormat().getTimeZone().getID().substring(0, 3));
    } finally {
      TimeZone.setDefault(before);
      app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
      ShadowLooper.idleMainLooper();
    }
  }

  @Test
  public void continueButtonStartsTheRecordAgain() {
    MainActivity a = start();
    RecentRecordsFragment list = (RecentRecordsFragment) slot(a, LIST);
    // Row 1 is read before the click so the started record can be compared with it.
    Cursor shown = query(ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, list.listView.getItemIdAtPosition(1)), null);
    // This button on a recent row starts a new record with that row's description and tag.
    list.listView.getChildAt(1).findViewById(R.id.imageButton2).performClick();
    TimerFragment timer = timer(a);
    Cursor c = query(TimeRecordContract.ACTIVE_URI, null);
    assertEquals(shown.getString(1), c.getString(1));
    assertEquals(shown.getString(3), c.getString(3));
    assertEquals(c.getLong(0), timer.recordId);
  }

  @Test
  public void quickLogStartsTheChosenRecordAndQuickGlanceOpensTheHub() {
    MainActivity a = start();
    shadowOf(a).clickMenuItem(R.id.quick_glance_menu_item);
    assertEquals(HubActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

    shadowOf(a).clickMenuItem(R.id.quickLogMenuItem);
    Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
    DescrAndTagProviderActivity provider = open(DescrAndTagProviderActivity.class, request);
    // The provider activity is told to start "Gym" with tag "exercise", passing -1 as the third
    // argument.
    provider.onStartSelected("Gym", "exercise", -1);
    // The provider's result is handed back to MainActivity by hand, since the result is not
    // delivered automatically here.
    shadowOf(a).receiveResult(request, shadowOf(provider).getResultCode(), shadowOf(provider).getResultIntent());
    timer(a);
    Cursor c = query(TimeRecordContract.ACTIVE_URI, null);
    assertEquals("Gym", c.getString(1));
    assertEquals("exercise", c.getString(3));
  }
}
