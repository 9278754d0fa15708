/*
 * Exercises the time record screens end to end under Robolectric. It covers adding a past or
 * running record from the main screen, viewing one from the recent list, editing, sharing,
 * deleting with undo, and the date and time editors. Screens are chained as on a device: a click
 * records an intent on the starting activity's shadow, the next activity is built from that
 * intent, and results are handed back with receiveResult. Many tests begin from insertPastRecord,
 * a 90 minute record with one note. Stored rows are checked by reading cursor columns by position:
 * 1 description, 3 tag, 5 null while running, and 6 duration in milliseconds.
 */
package com.rk.meldaro;

import static com.rk.meldaro.MainScreenTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.colorpicker.NoteEditDialog;
import app.entry.AddEntryFragment;
import app.entry.EntryEditFragment;
import app.entry.EventDetailFragment;
import app.entry.NoteListFragment;
import app.entry.RecordListFragment;
import app.entry.SearchCriteria;
import app.meldaro.db.NoteContract;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.fragment.EditTimeFragment;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Add a past record, view, edit and delete one, and the date and time choice. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

  @Before
  public void setUp() {
    WorkTestHelper.runWorkAtOnce();
    WorkTestHelper.bindWidgetZero();
  }

  /** A finished record, 10 March 2020 09:00 to 10:30 (UTC), tag "Meeting", with one note. */
  static long insertPastRecord() {
    ContentValues values = new ContentValues();
    values.put("s_descr", "Plan sprint");
    values.put("tag", "Meeting");
    // Start and end are stored as text in the format the view test parses back. 09:00 to 10:30 is
    // 90 minutes, which is the 5400000 ms duration.
    values.put("s_date", "2020-03-10 09:00:00");
    values.put("e_date", "2020-03-10 10:30:00");
    values.put("duration", 5400000L);
    // The fixed uid lets the delete test find the record again after undo without relying on its
    // old id.
    values.put("uid", "records-test-uid");
    long id = ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(TimeRecordContract.CONTENT_URI, values));
    ContentValues note = new ContentValues();
    // The note is tied to the record through the record's new id, so it can only be inserted after
    // the record.
    note.put("record_id", id);
    note.put("content", "agenda ready");
    RuntimeEnvironment.getApplication().getContentResolver().insert(NoteContract.CONTENT_URI, note);
    return id;
  }

  static Cursor record(long id) {
    // Callers close the cursor. For a deleted record it is empty, so only getCount is meaningful.
    Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ContentUris.withAppendedId(TimeRecordContract.CONTENT_URI, id), null, null, null, null);
    c.moveToFirst();
    return c;
  }

  static void pickDate(EditTimeFragment editor, int year, int month, int day) {
    editor.dateView.performClick();
    ShadowLooper.idleMainLooper();
    // The picker is found as the editor's child dialog fragment under the editor's own tag, so the
    // looper must be idled first for the click to show it. Months are zero-based as in Calendar,
    // so 2 means March.
    DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) editor.getChildFragmentManager().findFragmentByTag(editor.getDialogTag())).getDialog();
    dialog.updateDate(year, month, day);
    if (dialog.isShowing()) dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  static void pickTime(EditTimeFragment editor, int hour, int minute) {
    editor.timeView.performClick();
    ShadowLooper.idleMainLooper();
    TimePickerDialog dialog = (TimePickerDialog) ((DialogFragment) editor.getChildFragmentManager().findFragmentByTag(editor.getDialogTag())).getDialog();
    // Hours are 24-hour values, as TimePickerDialog.updateTime takes them.
    dialog.updateTime(hour, minute);
    dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** The main screen's recent list, after its loader has filled it. */
  static ListView recentList(MainActivity main) {
    RecordListFragment list = (RecordListFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN_ACITIVITY-RECENT_OR_NOTES");
    // The list is only returned once it holds more than one item, which waits out the loader that
    // fills it after the screen opens.
    waitFor(() -> list.listView.getCount() > 1);
    return list.listView;
  }

  /** Taps the record's row in the main screen's list and opens the view screen it starts. */
  static ViewTimeRecordActivity openFromList(MainActivity main, long id) {
    ListView list = recentList(main);
    int position = -1;
    // The loop scans every row and keeps the last match. If the id is absent, position stays -1
    // and the click uses it.
    for (int i = 0; i < list.getCount(); i++) if (list.getItemIdAtPosition(i) == id) position = i;
    list.performItemClick(null, position, id);
    // Peeking rather than getting leaves the intent queued, so a caller can still take it later
    // for receiveResult, as the delete test does.
    Intent started = shadowOf(main).peekNextStartedActivity();
    assertEquals(ViewTimeRecordActivity.class.getName(), started.getComponent().getClassName());
    ViewTimeRecordActivity view = Robolectric.buildActivity(ViewTimeRecordActivity.class, started).setup().get();
    EventDetailFragment details = (EventDetailFragment) view.getSupportFragmentManager().findFragmentByTag("ViewTimeRecordActivity-DETAILS");
    // The details fragment fills in asynchronously, so waiting for its title keeps callers from
    // reading empty views.
    waitFor(() -> details.title != null);
    return view;
  }

  static AddTimeRecordActivity openAddScreen(String descr, String tag) {
    return openAddScreen(Robolectric.buildActivity(MainActivity.class).setup().get(), descr, tag);
  }

  static AddTimeRecordActivity openAddScreen(MainActivity main, String descr, String tag) {
    ((TextView) main.findViewById(R.id.field_description)).setText(descr);
    ((TextView) main.findViewById(R.id.field_tag)).setText(tag);
    // The add button takes the description and tag typed into the main screen's own fields, and
    // the tests then expect these on the add screen.
    main.findViewById(R.id.add_to_list).performClick();
    // Peeking keeps the intent queued, so the add test can later take it and hand the result back
    // to main.
    Intent started = shadowOf(main).peekNextStartedActivity();
    assertEquals(AddTimeRecordActivity.class.getName(), started.getComponent().getClassName());
    AddTimeRecordActivity add = Robolectric.buildActivity(AddTimeRecordActivity.class, started).setup().get();
    ShadowLooper.idleMainLooper();
    return add;
  }

  static EntryEditFragment details(AddTimeRecordActivity add) {
    return (EntryEditFragment) add.getSupportFragmentManager().findFragmentByTag("AddTimeRecordActivity-DETAILS");
  }

  static EditTimeRecordActivity openEditScreen(long id) {
    return openEditScreen(openFromList(Robolectric.buildActivity(MainActivity.class).setup().get(), id));
  }

  static EditTimeRecordActivity openEditScreen(ViewTimeRecordActivity view) {
    // clickMenuItem returns whether the click was handled, so a missing edit action fails here.
    assertTrue(shadowOf(view).clickMenuItem(R.id.action_edit));
    Intent started = shadowOf(view).getNextStartedActivity();
    assertEquals(EditTimeRecordActivity.class.getName(), started.getComponent().getClassName());
    EditTimeRecordActivity edit = Robolectric.buildActivity(EditTimeRecordActivity.class, started).setup().get();
    ShadowLooper.idleMainLooper();
    return edit;
  }

  static AddEntryFragment details(EditTimeRecordActivity edit) {
    return (AddEntryFragment) edit.getSupportFragmentManager().findFragmentByTag("EditTimeRecordActivity-DETAILS");
  }

  static void accept(EditTimeRecordActivity edit) {
    // The accept button lives in the action bar's custom view, not in the options menu.
    edit.getSupportActionBar().getCustomView().findViewById(R.id.btn_accept).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void addPastRecordWithNoteFromMainScreen() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    AddTimeRecordActivity add = openAddScreen(main, "Write report", "work");
    EntryEditFragment details = details(add);
    assertEquals("Write report", details.descriptionField.getText().toString());
    assertEquals("work", details.tagField.getText().toString());

    NoteListFragment notes = (NoteListFragment) add.getSupportFragmentManager().findFragmentByTag("AddTimeRecordActivity-NOTES");
    notes.addButton.performClick();
    ShadowLooper.idleMainLooper();
    NoteEditDialog dialog = (NoteEditDialog) add.getSupportFragmentManager().findFragmentByTag("tag-dialog");
    dialog.noteInput.setText("first draft");
    dialog.getView().findViewById(R.id.confirm_button).performClick();
    ShadowLooper.idleMainLooper();
    // One note is listed before saving. The provider query further down checks that it was stored
    // against the new record's id.
    assertEquals(1, notes.notes.size());

    // Both editors are set to 10 March 2020 (month 2 is March). Adding 60 minutes to the end then
    // gives the 3600000 ms duration asserted below.
    pickDate(details.startTimeFragment, 2020, 2, 10);
    pickDate(details.endTimeFragment, 2020, 2, 10);
    details.endTimeFragment.plusMinusGrid.performItemClick(null, 0, 0); // +60 min
    assertTrue(shadowOf(add).clickMenuItem(R.id.action_add_completed));
    assertEquals("Time record saved.", ShadowToast.getTextOfLatestToast());
    // After saving a completed record, the add screen finishes with result code 2 and puts the new
    // id in "extra-continue-id".
    assertEquals(2, shadowOf(add).getResultCode());
    long id = shadowOf(add).getResultIntent().getLongExtra("extra-continue-id", -1);
    try (Cursor c = record(id)) {
      assertEquals("Write report", c.getString(1));
      assertEquals("work", c.getString(3));
      assertEquals(3600000L, c.getLong(6));
    }
    try (Cursor c = add.getContentResolver().query(NoteContract.CONTENT_URI, null, "record_id = ?", new String[] {"" + id}, null)) {
      assertTrue(c.moveToFirst());
      assertEquals("first draft", c.getString(2));
    }
    // Handing that result to main makes its recent list remember the id in animateFromId.
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 2, shadowOf(add).getResultIntent());
    assertEquals(id, ((RecordListFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN_ACITIVITY-RECENT_OR_NOTES")).animateFromId);
  }

  @Test
  public void dateAndTimePickersSetTheEditorsAndKeepStartBeforeEnd() {
    EntryEditFragment details = details(openAddScreen("Gym", "sport"));
    EditTimeFragment start = details.startTimeFragment, end = details.endTimeFragment;
    pickDate(start, 2021, 6, 4);
    pickTime(start, 7, 45);
    Calendar picked = Calendar.getInstance();
    picked.setTime(start.date);
    assertEquals(2021, picked.get(Calendar.YEAR));
    // Month 6 is July, zero-based as in Calendar.
    assertEquals(6, picked.get(Calendar.MONTH));
    assertEquals(4, picked.get(Calendar.DATE));
    assertEquals(7, picked.get(Calendar.HOUR_OF_DAY));
    assertEquals(45, picked.get(Calendar.MINUTE));
    assertTrue(start.dateView.getText().toString().contains("2021"));
    assertTrue(start.timeView.getText().toString().startsWith("7:45"));

    pickDate(end, 2021, 6, 4);
    pickTime(end, 8, 0);
    // The toggle shows the start editor's grid, which must be visible before one of its items is
    // clicked.
    start.plusMinusToggle.performClick();
    assertEquals(View.VISIBLE, start.plusMinusGrid.getVisibility());
    start.plusMinusGrid.performItemClick(null, 1, 1); // start +30 min passes the end: the end follows
    // Start was 7:45 and end 8:00, so adding 30 minutes moves the start to 8:15, past the end. The
    // end's date is moved to the same instant at once.
    assertEquals(start.date.getTime(), end.date.getTime());
    ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS); // the 15 min jump is animated
    assertTrue(end.timeView.getText().toString().startsWith("8:15"));
    end.nowButton.performClick();
    // The end is compared with the app's current time truncated to seconds. The 1000 ms tolerance
    // absorbs the time between the click and the check.
    assertEquals(app.backup2.TimeRecordUtils.nowTruncatedToSecond(), end.date.getTime(), 1000);
    end.resetButton.performClick(); // back to the end of the newest record, which the screen's loader posts
    // The expected end is read from the newest record by e_date. The cursor stays open while
    // waitFor polls, because the reset value arrives through a loader post.
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TimeRecordContract.CONTENT_URI, null, null, null, "e_date DESC LIMIT 1")) {
      c.moveToFirst();
      waitFor(() -> end.date.getTime() == c.getLong(5));
    }
  }

  @Test
  public void viewRecordFromRecentListShowsTimesDurationAndNotes() throws java.text.ParseException {
    long id = insertPastRecord();
    ViewTimeRecordActivity view = openFromList(Robolectric.buildActivity(MainActivity.class).setup().get(), id);
    EventDetailFragment details = (EventDetailFragment) view.getSupportFragmentManager().findFragmentByTag("ViewTimeRecordActivity-DETAILS");
    // The title is shown inside curly quotes.
    assertEquals("“Plan sprint”", details.titleView.getText().toString());
    assertEquals("Meeting", details.tagsView.getText().toString());
    assertEquals("1h 30m", details.durationView.getText().toString());
    java.text.DateFormat shown = app.backup2.TimeRecordUtils.getTimeFormat(view), stored = app.backup2.TimeRecordUtils.getStorageDateFormat();
    // The expected texts are made by parsing the stored strings with the app's storage format and
    // formatting them with its display format, so no display pattern is hard-coded.
    assertEquals(shown.format(stored.parse("2020-03-10 09:00:00")), details.startDateView.getText().toString());
    assertEquals(shown.format(stored.parse("2020-03-10 10:30:00")), details.endDateView.getText().toString());
    app.entry.NotesFragment notes = (app.entry.NotesFragment) view.getSupportFragmentManager().findFragmentByTag("ViewTimeRecordActivity-NOTES");
    // The notes list has header views, so its adapter is a HeaderViewListAdapter, and the cursor
    // adapter is unwrapped before counting rows. Column 2 of a note row is its content.
    androidx.cursoradapter.widget.CursorAdapter noteRows = (androidx.cursoradapter.widget.CursorAdapter) ((android.widget.HeaderViewListAdapter) notes.listView.getAdapter()).getWrappedAdapter();
    waitFor(() -> noteRows.getCount() == 1);
    assertEquals("agenda ready", ((Cursor) noteRows.getItem(0)).getString(2));

    // A fresh view screen built from the same intent is recreated. After restoration its content
    // view must still hold a single child, not a second one added beside the restored one.
    ViewTimeRecordActivity rotated = Robolectric.buildActivity(ViewTimeRecordActivity.class, view.getIntent()).setup().recreate().get();
    ShadowLooper.idleMainLooper();
    EventDetailFragment restored = (EventDetailFragment) rotated.getSupportFragmentManager().findFragmentByTag("ViewTimeRecordActivity-DETAILS");
    assertEquals(1, ((ViewGroup) restored.getView().findViewById(R.id.content_view)).getChildCount()); // one info panel after rotation
  }

  @Test
  public void shareSendsTheRecordAsText() {
    long id = insertPastRecord();
    ViewTimeRecordActivity view = openFromList(Robolectric.buildActivity(MainActivity.class).setup().get(), id);
    view.findViewById(R.id.action_view_cal_rec).performClick();
    Intent chooser = shadowOf(view).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser carries the actual ACTION_SEND intent in its EXTRA_INTENT extra.
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Plan sprint"));
  }

  @Test
  public void addToCalendarInsertsEventOrOffersCalendarApp() {
    long id = insertPastRecord();
    ViewTimeRecordActivity view = openFromList(Robolectric.buildActivity(MainActivity.class).setup().get(), id);
    view.findViewById(R.id.action_view_cal).performClick();
    Intent insert = shadowOf(view).getNextStartedActivity();
    assertEquals(Intent.ACTION_INSERT, insert.getAction());
    assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
    // The event title joins the description and the "#"-prefixed tag, and the description carries
    // the note. End minus begin equals the record's 5400000 ms.
    assertEquals("Plan sprint (#Meeting)", insert.getStringExtra(CalendarContract.Events.TITLE));
    assertEquals("agenda ready", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
    assertEquals(5400000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0) - insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

    // With activity checking on, starting an intent that nothing resolves fails, and the screen
    // answers with a dialog instead.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no calendar app answers
    view.findViewById(R.id.action_view_cal).performClick();
    ShadowLooper.idleMainLooper();
    AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(dialog.isShowing());
    // Checking is turned off again and the queue is cleared, so the next started intent read is
    // the one sent by the dialog's positive button.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    shadowOf(view).clearNextStartedActivities();
    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
    assertEquals(Uri.parse("market://details?id=com.google.android.calendar"), shadowOf(view).getNextStartedActivity().getData());
  }

  @Test
  public void reviewAndCalculatorOpenWithTheRecordAsCriteria() {
    long id = insertPastRecord();
    ViewTimeRecordActivity view = openFromList(Robolectric.buildActivity(MainActivity.class).setup().get(), id);
    view.findViewById(R.id.action_view_cal_review).performClick();
    Intent review = shadowOf(view).getNextStartedActivity();
    assertEquals(TimeReviewActivity.class.getName(), review.getComponent().getClassName());
    // The review screen gets the description as its keyword and the calculator gets the tag, each
    // in a SearchCriteria under "input-param".
    assertEquals("Plan sprint", ((SearchCriteria) review.getSerializableExtra("input-param")).keyword);
    view.findViewById(R.id.action_view_calculate).performClick();
    Intent calc = shadowOf(view).getNextStartedActivity();
    assertEquals(TimeCalculatorActivity.class.getName(), calc.getComponent().getClassName());
    assertEquals("Meeting", ((SearchCriteria) calc.getSerializableExtra("input-param")).tag);
  }

  @Test
  public void tappingTheTagOpensTheTagEditor() {
    long id = insertPastRecord();
    ViewTimeRecordActivity view = openFromList(Robolectric.buildActivity(MainActivity.class).setup().get(), id);
    view.findViewById(R.id.tags).performClick();
    Intent editor = shadowOf(view).getNextStartedActivity();
    assertEquals(TagAddEditActivity.class.getName(), editor.getComponent().getClassName());
    // The tag reaches the editor as a Tag parcelable under "arg-tag".
    assertEquals("Meeting", ((com.rk.meldaro.util.Tag) editor.getParcelableExtra("arg-tag")).name);
  }

  @Test
  public void editStoredRecordFromViewScreen() {
    long id = insertPastRecord();
    ViewTimeRecordActivity view = openFromList(Robolectric.buildActivity(MainActivity.class).setup().get(), id);
    EditTimeRecordActivity edit = openEditScreen(view);
    AddEntryFragment details = details(edit);
    assertEquals("Plan sprint", details.descrField.getText().toString());
    details.descrField.setText("Plan release");
    details.tagField.setText("work");
    // The end moves one hour: 5400000 + 3600000 = 9000000 ms. The still open view screen shows
    // this as 2h 30m once it reloads.
    details.endFragment.plusMinusGrid.performItemClick(null, 0, 0); // end +60 min
    accept(edit);
    assertTrue(edit.isFinishing());
    try (Cursor c = record(id)) {
      assertEquals("Plan release", c.getString(1));
      assertEquals("work", c.getString(3));
      assertEquals(9000000L, c.getLong(6));
    }
    EventDetailFragment shown = (EventDetailFragment) view.getSupportFragmentManager().findFragmentByTag("ViewTimeRecordActivity-DETAILS");
    waitFor(() -> "2h 30m".equals(shown.durationView.getText().toString())); // the view screen reloads
  }

  @Test
  public void editRunningRecordFromTimerMenuOffersReminders() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The edit item is hidden while no record runs and becomes visible once one is started.
    assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.edit_record).isVisible());
    MainScreenTest.startRecord(main, "Call", "");
    assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.edit_record).isVisible());
    assertTrue(shadowOf(main).clickMenuItem(R.id.edit_record));
    Intent started = shadowOf(main).getNextStartedActivity();
    assertEquals(EditTimeRecordActivity.class.getName(), started.getComponent().getClassName());
    EditTimeRecordActivity edit = Robolectric.buildActivity(EditTimeRecordActivity.class, started).setup().get();
    ShadowLooper.idleMainLooper();
    AddEntryFragment details = details(edit);
    assertEquals("Call", details.descrField.getText().toString());
    // For a running record the end editor is hidden, and a reminder fragment is attached under
    // "notif-tag-edit".
    assertTrue(details.endFragment.isHidden());
    assertNotNull(details.getChildFragmentManager().findFragmentByTag("notif-tag-edit"));
    details.descrField.setText("Call back");
    accept(edit);
    assertTrue(edit.isFinishing());
    try (Cursor c = record(details.getArguments().getLong("_id_"))) {
      assertEquals("Call back", c.getString(1));
      // Column 5 stays null after the edit, so accepting keeps the record running.
      assertTrue(c.isNull(5));
    }
  }

  @Test
  public void deleteRecordOffersUndoOnMainScreen() {
    long id = insertPastRecord();
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ViewTimeRecordActivity view = openFromList(main, id);
    // This takes the intent that openFromList only peeked, which receiveResult needs as the
    // request being answered.
    Intent started = shadowOf(main).getNextStartedActivity();
    assertTrue(shadowOf(view).clickMenuItem(R.id.action_delete));
    try (Cursor c = record(id)) {
      assertEquals(0, c.getCount());
    }
    // Deleting removes the row at once and finishes with result code 2. Main shows the undo bar
    // after that result is handed back.
    assertEquals(2, shadowOf(view).getResultCode());
    shadowOf(main).receiveResult(started, shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
    ShadowLooper.idleMainLooper();
    RecordListFragment list = (RecordListFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN_ACITIVITY-RECENT_OR_NOTES");
    View bar = list.getView().findViewById(R.id.undobar);
    assertEquals(View.VISIBLE, bar.getVisibility());
    bar.findViewById(R.id.undobar_button).performClick();
    // The restored record is found by its uid rather than by the old id, and its note must come
    // back too.
    try (Cursor c = main.getContentResolver().query(TimeRecordContract.CONTENT_URI, null, "uid = ?", new String[] {"records-test-uid"}, null)) {
      assertTrue(c.moveToFirst());
      assertEquals("Plan sprint", c.getString(1));
      assertEquals(5400000L, c.getLong(6));
    }
    try (Cursor c = main.getContentResolver().query(NoteContract.CONTENT_URI, null, "content = ?", new String[] {"agenda ready"}, null)) {
      assertTrue(c.moveToFirst());
    }
  }

  @Test
  public void blankDescriptionIsRefusedForCompletedRecordsAndUntitledForRunningOnes() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    AddTimeRecordActivity add = openAddScreen(main, "   ", "");
    int before = count();
    // A description of spaces only is refused with a toast: the screen stays open and no row is
    // added.
    assertTrue(shadowOf(add).clickMenuItem(R.id.action_add_completed));
    assertEquals("The description cannot be blank.", ShadowToast.getTextOfLatestToast());
    assertFalse(add.isFinishing());
    assertEquals(before, count());

    long id = insertPastRecord();
    EditTimeRecordActivity edit = openEditScreen(id);
    // Editing a stored record's description to a single space is refused the same way, and the
    // stored description is left unchanged.
    details(edit).descrField.setText(" ");
    accept(edit);
    assertEquals("The description cannot be blank.", ShadowToast.getTextOfLatestToast());
    assertFalse(edit.isFinishing());
    try (Cursor c = record(id)) {
      assertEquals("Plan sprint", c.getString(1));
    }

    // The same add screen, still open, can start a running record. That gives result code 1, the
    // platform's untitled string as the description, and column 5 null.
    assertTrue(shadowOf(add).clickMenuItem(R.id.action_start_running));
    assertEquals(1, shadowOf(add).getResultCode());
    try (Cursor c = record(shadowOf(add).getResultIntent().getLongExtra("extra-continue-id", -1))) {
      assertEquals(add.getString(android.R.string.untitled), c.getString(1));
      assertTrue(c.isNull(5));
    }
    shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), 1, shadowOf(add).getResultIntent());
    MainScreenTest.timer(main);
  }

  @Test
  public void startAfterEndIsRefused() {
    long id = insertPastRecord();
    EditTimeRecordActivity edit = openEditScreen(id);
    // On the edit screen, the start on 11 March now lies after the unchanged 10:30 end on 10
    // March. Accepting is therefore refused and the 5400000 ms duration stays.
    pickDate(details(edit).startFragment, 2020, 2, 11); // the date picker does not move the end
    accept(edit);
    assertEquals("End time must be later than Start time.", ShadowToast.getTextOfLatestToast());
    assertFalse(edit.isFinishing());
    try (Cursor c = record(id)) {
      assertEquals(5400000L, c.getLong(6));
    }

    AddTimeRecordActivity add = openAddScreen("Read", "");
    // On the add screen, a start on 11 March with an end on 10 March is refused on saving as
    // completed. The add screen uses its own wording, and no row is added.
    pickDate(details(add).startTimeFragment, 2020, 2, 11);
    pickDate(details(add).endTimeFragment, 2020, 2, 10);
    int before = count();
    assertTrue(shadowOf(add).clickMenuItem(R.id.action_add_completed));
    assertEquals("End must be later than Start.", ShadowToast.getTextOfLatestToast());
    assertEquals(before, count());
  }

  static int count() {
    // Counts every time record. It is used before and after a refused save to show that nothing
    // was inserted.
    try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TimeRecordContract.CONTENT_URI, null, null, null, null)) {
      return c.getCount();
    }
  }
}
