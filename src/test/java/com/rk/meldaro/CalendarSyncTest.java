/*
 * Tests the calendar settings screen and the export of finished time records as calendar events,
 * running against an in-memory SQLite provider registered under the "com.android.calendar"
 * authority. Each test seeds the calendars table through the provider's own database handle and
 * then drives either CalendarConfigActivity or the record repository. It then reads back the saved
 * "tm-calendar-config" preferences or the events table. setUp calls the WorkTestHelper hooks
 * before the provider is built, and the sync tests idle the main looper before reading events so
 * the worker's writes are in place.
 */
package com.rk.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.backup2.TimeRecordRepository;
import app.meldaro.db.NoteContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Calendar config (CalendarConfigActivity) and GCalendarWorker writing finished records as calendar events. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

  /** Stands in for the device's calendar provider: calendars and events tables, nothing more. */
  public static class CalendarProvider extends ContentProvider {
    /**
     * Package-private so the tests can seed calendars and read events directly through SQL,
     * without going through a content resolver.
     */
    SQLiteDatabase db;

    @Override public boolean onCreate() {
      // A null path gives an in-memory database, and setUp builds a new provider for each test, so
      // no rows carry over between tests.
      db = SQLiteDatabase.create(null);
      // Only these columns exist, so a projection or an insert that names any other column makes
      // SQLite throw.
      db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, account_name TEXT, calendar_displayName TEXT, ownerAccount TEXT)");
      db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
          + " dtstart INTEGER, dtend INTEGER, eventTimezone TEXT)");
      return true;
    }

    /**
     * The first path segment picks the table, so a URI for the authority's "events" path reads the
     * events table; grouping and having are not supported.
     */
    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
      return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, sort);
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
      // The new row id is appended to the incoming URI; if SQLite rejects the insert, db.insert
      // returns -1 and the URI ends in -1.
      return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
      // The caller's selection is ignored and only the row whose _id equals the last path segment
      // changes, so updates must use an item URI; a table URI matches no row and returns 0.
      return db.update(uri.getPathSegments().get(0), values, "_id = ?", new String[] {uri.getLastPathSegment()});
    }

    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }

    @Override public String getType(Uri uri) { return null; }
  }

  private final Context context = RuntimeEnvironment.getApplication();
  private CalendarProvider calendar;

  @Before
  public void setUp() {
    WorkTestHelper.runWorkAtOnce();
    WorkTestHelper.bindWidgetZero();
    // Registering this authority routes the application's content resolver calls for it to this
    // one instance, whose db the helpers below use.
    calendar = Robolectric.buildContentProvider(CalendarProvider.class).create("com.android.calendar").get();
  }

  private void addCalendar(long id, String name) {
    // Account and owner are fixed, so calendars differ only in id and display name.
    calendar.db.execSQL("INSERT INTO calendars VALUES (?, 'me@example.org', ?, 'me@example.org')", new Object[] {id, name});
  }

  private CalendarConfigActivity openConfig() throws InterruptedException {
    // Polls until contentView is no longer visible, for at most 100 rounds of a 20 ms sleep plus a
    // main-looper idle (about two seconds); a timeout is not reported here, and only the later
    // assertions fail.
    CalendarConfigActivity activity = Robolectric.buildActivity(CalendarConfigActivity.class).setup().get();
    for (int i = 0; i < 100 && activity.contentView.getVisibility() == View.VISIBLE; i++) {
      Thread.sleep(20);
      ShadowLooper.idleMainLooper();
    }
    return activity;
  }

  @Test
  public void configListsCalendarsAndSavesChoice() throws Exception {
    addCalendar(3, "Personal");
    addCalendar(7, "Work log");
    // Stored id 7 belongs to the second calendar, so "Work log" being selected shows the spinner
    // is preselected by saved id, not by position.
    context.getSharedPreferences("tm-calendar-config", 0).edit().putLong("pref-cal-id", 7).commit();
    CalendarConfigActivity activity = openConfig();
    Spinner spinner = activity.findViewById(R.id.available_calendars);
    assertEquals("Work log", spinner.getSelectedItem().toString());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.calendar_account_hint).getVisibility());

    // Position 0 must be "Personal", because the saved id asserted below is 3.
    spinner.setSelection(0);
    ((RadioGroup) activity.findViewById(R.id.add_mode_group)).check(R.id.cal_mode_keep);
    // The click turns the prefix checkbox on, as the saved boolean asserted below is true.
    activity.findViewById(R.id.event_prefix_enabled).performClick();
    ((EditText) activity.findViewById(R.id.event_prefix)).setText("TM ");
    activity.findViewById(R.id.btn_save_calendar).performClick();
    assertTrue(activity.isFinishing());
    android.content.SharedPreferences prefs = context.getSharedPreferences("tm-calendar-config", 0);
    assertEquals(3, prefs.getLong("pref-cal-id", -1));
    // The "keep" radio choice is expected to be stored as the int 2.
    assertEquals(2, prefs.getInt("pref-cal-add-mode", -1));
    assertEquals("TM ", prefs.getString("pref-cal-prefix", null));
    assertTrue(prefs.getBoolean("pref-cal-prefix-enabled", false));
  }

  @Test
  public void noCalendarsShowsMessage() throws Exception {
    CalendarConfigActivity activity = openConfig();
    assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_calendars).getVisibility());
  }

  private String events() {
    StringBuilder sb = new StringBuilder();
    // Renders each event as calendar_id|title|description|duration, one line per row in _id order.
    // The duration is dtend - dtstart computed in SQL, so no absolute times appear in the
    // comparison.
    try (Cursor c = calendar.db.query("events", new String[] {"calendar_id", "title", "description", "dtend - dtstart"}, null, null, null, null, "_id")) {
      while (c.moveToNext()) sb.append(c.getLong(0)).append('|').append(c.getString(1)).append('|').append(c.getString(2)).append('|').append(c.getLong(3)).append('\n');
    }
    return sb.toString();
  }

  @Test
  public void finishedRecordBecomesEventAndLaterNoteUpdatesIt() {
    addCalendar(3, "Personal");
    // Export is switched on through the general "config" preferences, while the target calendar
    // and prefix come from the separate calendar preferences.
    context.getSharedPreferences("config", 0).edit().putBoolean("gcalendar-update-enabled", true).commit();
    context.getSharedPreferences("tm-calendar-config", 0).edit().putLong("pref-cal-id", 3)
        .putString("pref-cal-prefix", "TM: ").putBoolean("pref-cal-prefix-enabled", true).commit();
    long id = TimeRecordRepository.insertRecord(context.getContentResolver(), "Write report", "work");
    ContentValues note = new ContentValues();
    note.put("record_id", id);
    note.put("content", "outline done");
    note.put("created", "2026-03-02 10:00:00");
    context.getContentResolver().insert(NoteContract.CONTENT_URI, note);

    // The end lies about a minute after the record's start, which is why the expected duration
    // below is five digits starting with 6 (60000 to 69999 ms).
    TimeRecordRepository.finishRecord(context, id, System.currentTimeMillis() + 60000);
    ShadowLooper.idleMainLooper();
    String first = events();
    // The row must be in calendar 3 with the title "TM: Write report (#work)". The description
    // must hold the same text, the note, a blank line and a "(TM:…)" marker of 22 word or dash
    // characters. The duration must be five digits starting with 6.
    assertTrue(first, first.matches("3\\|TM: Write report \\(#work\\)\\|Write report \\(#work\\)\noutline done\n\n\\(TM:[\\w-]{22}\\)\\|6\\d{4}\n"));

    note.put("content", "sent");
    note.put("created", "2026-03-02 11:00:00");
    context.getContentResolver().insert(NoteContract.CONTENT_URI, note);
    // After a second note is added, the record is exported again; the expected text is the same
    // single row with "sent" after the first note, so the existing event is updated, not
    // duplicated.
    com.rk.meldaro.service.GCalendarWorker.enqueueUpdate(context, 2, id);
    ShadowLooper.idleMainLooper();
    assertEquals(first.replace("outline done\n", "outline done\nsent\n"), events());
  }
}
