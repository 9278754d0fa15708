/*
 * Drives the tag screen through Robolectric against the sample data of a new database. Each test
 * opens the hub, clicks its tags launcher and builds the activity from the intent the hub started,
 * then works rows, menus and dialogs and checks both the list and the content provider. The editor
 * is built by hand from the intent the list started: openEditor pauses and stops the list first,
 * done submits the form, and returnTo feeds the editor's result back and resumes the list, so
 * these run in that order. settle follows almost every step so that loaders and posted work finish
 * before the next assertion.
 */
package com.rk.meldaro;

import static com.rk.meldaro.QuickGlanceTest.tagColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import app.colorpicker.ColorPickerFragment;
import app.colorpicker.CountdownDialogFragment;
import app.entry.SearchCriteria;
import app.entry.TagEditFragment;
import app.meldaro.db.QuickStartWidgetContract;
import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;
import app.statistics.StatisticsContract;
import app.statistics.StatisticsCriteriaContract;

import com.rk.meldaro.data.statistics.StatisticsType;
import com.rk.meldaro.util.Tag;
import com.rk.meldaro.widget.RecordViewHolder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import statistics.StatisticsQuery;

/** The tag list, the tag editor, the colour picker, merging and deleting tags. */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

  private static final int YELLOW = 0xffffd039; // the sample tag "shopping"
  /**
   * Tests read and write through the application's resolver, so they see the data that the screens
   * change.
   */
  private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
  /**
   * Kept so that tests can pause, stop, restart or recreate the list around the editor.
   */
  private ActivityController<TagsActivity> controller;
  private TagsActivity tags;

  /**
   * Each test starts from the tag screen opened the way a user opens it, from the hub, so the list
   * gets the intent the hub built.
   */
  @Before
  public void openTagsFromMainMenu() {
    // A touched screen is in touch mode: no list selection pulls the list back.
    ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    HubActivity hub = HubTest.openHub();
    hub.findViewById(R.id.launcher_gallery_tags).performClick();
    // setup() takes the activity through create, start and resume before any row is looked up.
    controller = Robolectric.buildActivity(TagsActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
    tags = controller.get();
    settle();
  }

  /**
   * Advances the main looper's clock by 100 ms twenty-five times, 2.5 s of virtual time in all,
   * and sleeps 20 ms of real time between steps so that work on other threads can post its results
   * back. Anything the screens delay past 2.5 s is not reached by one call.
   */
  static void settle() {
    for (int i = 0; i < 25; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
      try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
  }

  private ListView list() {
    return tags.findViewById(android.R.id.list);
  }

  /**
   * Reads names from the adapter rather than from views, so rows scrolled off screen are included.
   * Items that are not cursors, such as the header row, are skipped, and column 1 of each cursor
   * is taken as the name.
   */
  private List<String> shownTags() {
    List<String> names = new ArrayList<>();
    ListView list = list();
    for (int i = 0; i < list.getCount(); i++) {
      Object item = list.getItemAtPosition(i);
      if (item instanceof Cursor) names.add(((Cursor) item).getString(1));
    }
    return names;
  }

  /**
   * Searches only the child views currently laid out, so a tag whose row is off screen fails with
   * AssertionError, the same as a name that matches no row title.
   */
  private RecordViewHolder row(String name) {
    ListView list = list();
    for (int i = 0; i < list.getChildCount(); i++) {
      Object holder = list.getChildAt(i).getTag();
      if (holder instanceof RecordViewHolder && name.equals(((RecordViewHolder) holder).title)) return (RecordViewHolder) holder;
    }
    throw new AssertionError(name + " not shown");
  }

  /**
   * Depth-first search that returns the first view of the given type, the root included, or null
   * when there is none.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) return type.cast(view);
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) return found;
      }
    }
    return null;
  }

  /**
   * Counts the rows that the provider returns for the selection. try-with-resources closes the
   * cursor even when an assertion fails.
   */
  private int count(android.net.Uri uri, String selection, String... args) {
    try (Cursor c = resolver.query(uri, null, selection, args, null)) {
      return c.getCount();
    }
  }

  /** time_record.tag holds the tag's id. */
  private int recordsOf(String tagName) {
    // Fails if no tag has that name. The tag's id, read as a string, then becomes the argument of
    // the record filter.
    try (Cursor tag = resolver.query(TagContract.CONTENT_URI, new String[] {"_id"}, "name = ?", new String[] {tagName}, null)) {
      assertTrue(tag.moveToFirst());
      return count(TimeRecordContract.CONTENT_URI, "tag = ?", tag.getString(0));
    }
  }

  /**
   * Opens the row's popup with its favorites button, then calls the popup's item listener directly
   * with the item found by id.
   */
  private void clickPopupItem(String tag, int itemId) {
    row(tag).flickerLayout.findViewById(R.id.favorites).performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
  }

  /** Starts the editor the list asked for, the list stopped behind it as on a phone. */
  private TagAddEditActivity openEditor(Intent intent) {
    controller.pause().stop();
    TagAddEditActivity editor = Robolectric.buildActivity(TagAddEditActivity.class, intent).setup().get();
    settle();
    return editor;
  }

  /**
   * Clicks done in the editor's custom action bar view. Whether the editor finishes depends on its
   * checks, which callers assert afterwards.
   */
  private static void done(TagAddEditActivity editor) {
    editor.getSupportActionBar().getCustomView().findViewById(R.id.btn_done).performClick();
    settle();
  }

  /**
   * Tapping the colour circle shows the picker as a child fragment of the editor under the tag
   * color-picker. The cast yields null if the picker was not added.
   */
  private static ColorPickerFragment openPicker(TagEditFragment editor) {
    editor.colorCircle.performClick();
    settle();
    return (ColorPickerFragment) editor.getChildFragmentManager().findFragmentByTag("color-picker");
  }

  /**
   * getView() must be non-null, so the fragment must already be shown, which is why callers settle
   * before calling this.
   */
  private static void confirm(Fragment dialog) {
    dialog.getView().findViewById(R.id.confirm_button).performClick();
    settle();
  }

  /**
   * Hands the editor's result code and intent to the list as its activity result, then restarts
   * and resumes the list, undoing the pause and stop done by openEditor.
   */
  private void returnTo(Intent request, TagAddEditActivity editor) {
    shadowOf(tags).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    controller.restart().start().resume();
    settle();
  }

  @Test
  public void listShowsTotalsSearchesAndSorts() {
    // The default order and the totals of shopping come from the sample data that a new database
    // holds.
    assertEquals(List.of("shopping", "meeting", "exercise", "entertainment", "errands", "to do"), shownTags());
    assertEquals("36.6%", row("shopping").percentView.getText().toString());
    assertEquals("10m", row("shopping").durationView.getText().toString());

    SearchView search = find(tags.getWindow().getDecorView(), SearchView.class);
    search.setIconified(false);
    // The upper-case query still matches the lower-case names, so only the three tags that contain
    // "er" remain.
    search.setQuery("ER", false);
    settle();
    assertEquals(List.of("exercise", "entertainment", "errands"), shownTags());
    // Clearing the query brings back the full list before sorting is checked.
    search.setQuery("", false);
    settle();

    // sort_attach puts the names in alphabetical order. A second press brings shopping back to the
    // top.
    assertTrue(shadowOf(tags).clickMenuItem(R.id.sort_attach));
    settle();
    assertEquals(List.of("entertainment", "errands", "exercise", "meeting", "shopping", "to do"), shownTags());
    assertTrue(shadowOf(tags).clickMenuItem(R.id.sort_attach));
    settle();
    assertEquals("shopping", shownTags().get(0));
  }

  @Test
  public void descriptionExpandsAndCollapses() {
    ContentValues values = new ContentValues();
    values.put("descr", "one\ntwo\nthree\nfour\nfive\nsix\nseven\neight");
    // Eight lines of note, more than the collapsed row shows, so the row must cut the note short.
    resolver.update(TagContract.CONTENT_URI, values, "name = ?", new String[] {"shopping"});
    settle();
    TextView note = row("shopping").noteView;
    // The collapsed limit is read rather than fixed, so the test only needs it to be below eight.
    int collapsed = note.getMaxLines();
    assertTrue(collapsed < 8);
    note.performClick();
    // Expanded means no line limit at all.
    assertEquals(Integer.MAX_VALUE, note.getMaxLines());
    tags = controller.recreate().get(); // the expanded rows are kept through a rotation
    settle();
    note = row("shopping").noteView;
    assertEquals(Integer.MAX_VALUE, note.getMaxLines());
    note.performClick();
    assertEquals(collapsed, note.getMaxLines());
  }

  @Test
  public void rowPopupOpensStatisticsRecordsAndEditor() {
    // Each popup action starts an activity that carries the row's tag. Statistics and records both
    // pass a SearchCriteria under input-param.
    clickPopupItem("meeting", R.id.action_view_statistics);
    Intent statistics = shadowOf(tags).getNextStartedActivity();
    assertEquals(TimeCalculatorActivity.class.getName(), statistics.getComponent().getClassName());
    assertEquals("meeting", ((SearchCriteria) statistics.getSerializableExtra("input-param")).tag);

    clickPopupItem("meeting", R.id.action_view_records);
    Intent records = shadowOf(tags).getNextStartedActivity();
    assertEquals(TimeReviewActivity.class.getName(), records.getComponent().getClassName());
    assertEquals("meeting", ((SearchCriteria) records.getSerializableExtra("input-param")).tag);

    clickPopupItem("meeting", R.id.action_edit_tag);
    // The editor request carries the whole Tag as a parcelable under arg-tag, with its stored
    // colour.
    Tag tag = shadowOf(tags).getNextStartedActivity().getParcelableExtra("arg-tag");
    assertEquals("meeting", tag.name);
    assertEquals(0xff00d988, tag.color);
  }

  @Test
  public void deleteTagAfterCountdown() {
    int records = count(TimeRecordContract.CONTENT_URI, null);
    clickPopupItem("exercise", R.id.action_delete_tag);
    // idle() runs only the tasks that are due now, so the dialog is shown but none of the
    // countdown has run yet.
    shadowOf(Looper.getMainLooper()).idle();
    CountdownDialogFragment dialog = (CountdownDialogFragment) tags.getSupportFragmentManager().findFragmentByTag("dlg-tag-del");
    Button ok = dialog.getView().findViewById(R.id.confirm_button);
    assertFalse(ok.isEnabled());
    // While the countdown runs, the button shows the OK label framed by three dashes on each side.
    assertEquals("---" + tags.getString(android.R.string.ok) + "---", ok.getText().toString());
    // Still disabled after 1000 ms and enabled after 1500 ms in total, so the countdown ends
    // between those two times.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    assertFalse(ok.isEnabled());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertTrue(ok.isEnabled());
    ok.performClick();
    settle();
    assertEquals(0, count(TagContract.CONTENT_URI, "name = ?", "exercise"));
    // Deleting the tag also removed one record, the exercise record in the sample data.
    assertEquals(records - 1, count(TimeRecordContract.CONTENT_URI, null));
    assertEquals(tags.getString(R.string.msg_tag_deleted), ShadowToast.getTextOfLatestToast());
    assertFalse(shownTags().contains("exercise"));
  }

  @Test
  public void addTagWithPaletteColourThenScrollToIt() {
    // A list longer than the screen: the new tag, with no time yet, is the last row and starts off screen.
    for (int i = 1; i <= 12; i++) {
      // Twelve new tags with no records, which the test expects to push the list past the screen
      // height.
      ContentValues values = new ContentValues();
      values.put("name", "project " + i);
      resolver.insert(TagContract.CONTENT_URI, values);
    }
    settle();
    // Precondition: the last row is not yet visible, or the scroll check below would pass without
    // any scrolling.
    assertTrue(list().getLastVisiblePosition() < list().getCount() - 1);
    assertTrue(shadowOf(tags).clickMenuItem(R.id.add));
    Intent request = shadowOf(tags).getNextStartedActivity();
    TagAddEditActivity editor = openEditor(request);
    TagEditFragment fields = editor.tagEditFragment;
    fields.nameEdit.setText("zeta");
    fields.noteEdit.setText("last one");
    ColorPickerFragment picker = openPicker(fields);
    // Picks the cell at position 2 of the palette grid. The colour asserted below is the one that
    // cell holds.
    picker.paletteFragment.gridView.performItemClick(null, 2, 2);
    confirm(picker);
    assertEquals(0xff3cb3ff, fields.color);
    done(editor);

    assertTrue(editor.isFinishing());
    assertEquals(0xff3cb3ff, tagColor("zeta"));
    // The result names the new tag under res-arg-tag.
    assertEquals("zeta", shadowOf(editor).getResultIntent().getStringExtra("res-arg-tag"));
    returnTo(request, editor);
    // shownTags skips the header row, so zeta's adapter position is its index there plus one.
    assertTrue(list().getLastVisiblePosition() >= shownTags().indexOf("zeta") + 1);
    // The header row counts: the new tag's row is wholly on screen, not left below the edge.
    View last = list().getChildAt(list().getChildCount() - 1);
    assertEquals("zeta", ((RecordViewHolder) last.getTag()).title);
    assertTrue(last.getBottom() + " > " + list().getHeight(), last.getBottom() <= list().getHeight());
    // A non-null flickerTask shows that the new row was set to flicker.
    assertNotNull(row("zeta").flickerLayout.flickerTask);
  }

  @Test
  public void emptyOrTakenNameIsRefused() {
    assertTrue(shadowOf(tags).clickMenuItem(R.id.add));
    TagAddEditActivity editor = openEditor(shadowOf(tags).getNextStartedActivity());
    // Done with an empty name shows a toast and keeps the editor open.
    done(editor);
    assertEquals(editor.getString(R.string.msg_tag_name_empty), ShadowToast.getTextOfLatestToast());
    assertFalse(editor.isFinishing());

    editor.tagEditFragment.nameEdit.setText("meeting");
    done(editor);
    assertEquals(editor.getString(R.string.msg_tag_already_exists), ShadowToast.getTextOfLatestToast());
    assertFalse(editor.isFinishing());
    // Neither attempt added a row: only the six sample tags remain.
    assertEquals(6, count(TagContract.CONTENT_URI, null));
  }

  /**
   * Makes groceries and quick-start widget 7 share shopping's colour, then recolours shopping in
   * the editor. The colour question is answered with confirm when allTags is true and with cancel
   * otherwise, and the finished editor is returned.
   */
  private TagAddEditActivity recolourShopping(boolean allTags) {
    WorkTestHelper.runWorkAtOnce();
    ContentValues twin = new ContentValues();
    twin.put("name", "groceries");
    // groceries gets shopping's colour, so two tags share it and the editor has a reason to ask.
    twin.put("back_color", YELLOW);
    resolver.insert(TagContract.CONTENT_URI, twin);
    ContentValues widget = new ContentValues();
    // Widget 7 shows shopping in the old colour, so choosing all tags must recolour it too.
    widget.put("widget_id", 7);
    widget.put("tag", "shopping");
    widget.put("back", YELLOW);
    resolver.insert(QuickStartWidgetContract.CONTENT_URI, widget);
    settle();

    row("shopping").titleView.performClick();
    TagAddEditActivity editor = openEditor(shadowOf(tags).getNextStartedActivity());
    ColorPickerFragment picker = openPicker(editor.tagEditFragment);
    // Palette position 0 holds the new colour that the callers assert.
    picker.paletteFragment.gridView.performItemClick(null, 0, 0);
    confirm(picker);
    // Two tags have the old colour: the editor asks whether the new one is for both.
    Fragment ask = editor.tagEditFragment.getChildFragmentManager().findFragmentByTag("fr-ch-c");
    ask.getView().findViewById(allTags ? R.id.confirm_button : R.id.cancel_button).performClick();
    settle();
    done(editor);
    assertTrue(editor.isFinishing());
    return editor;
  }

  @Test
  public void newColourForAllTagsRecolorsTagsAndWidgets() {
    // A third tag of the old colour, named with regex characters, and a statistic over it in that colour.
    ContentValues cpp = new ContentValues();
    cpp.put("name", "C++");
    cpp.put("back_color", YELLOW);
    resolver.insert(TagContract.CONTENT_URI, cpp);
    ContentValues stat = new ContentValues();
    stat.put("type", StatisticsType.PIE_CHART.name());
    stat.put("name", "Coding");
    ContentValues criteria = new ContentValues();
    // The criterion needs the new statistic's id, parsed from the uri returned by the insert.
    criteria.put("statistics_id", ContentUris.parseId(resolver.insert(StatisticsContract.STATISTICS_URI, stat)));
    criteria.put("tag", "C++");
    criteria.put("color", YELLOW);
    resolver.insert(StatisticsCriteriaContract.CRITERIA_URI, criteria);
    recolourShopping(true);
    assertEquals(0xffff721a, tagColor("shopping"));
    assertEquals(0xffff721a, tagColor("groceries"));
    assertEquals(0xffff721a, tagColor("C++"));
    // The criterion of the Coding statistic that used the old colour was recoloured as well.
    assertEquals(0xffff721a, StatisticsQuery.loadStatsCriteria(resolver, "Coding").get(0).getDataCriteria().get(0).getColor());
    // widget_id = 7 is the widget that recolourShopping inserted.
    try (Cursor c = resolver.query(QuickStartWidgetContract.CONTENT_URI, null, "widget_id = 7", null, null)) {
      assertTrue(c.moveToFirst());
      assertEquals(0xffff721a, c.getInt(c.getColumnIndexOrThrow("back")));
    }
  }

  @Test
  public void newColourForThisTagOnlyKeepsTheOthers() {
    // With cancel only shopping changes and groceries keeps YELLOW.
    recolourShopping(false);
    assertEquals(0xffff721a, tagColor("shopping"));
    assertEquals(YELLOW, tagColor("groceries"));
  }

  @Test
  public void colourPickerTabsShowUsedAndCustomColours() {
    row("exercise").titleView.performClick();
    TagAddEditActivity editor = openEditor(shadowOf(tags).getNextStartedActivity());
    ColorPickerFragment picker = openPicker(editor.tagEditFragment);
    // Three tabs. The test uses tab 1 for the colours in use and tab 2 for the custom picker.
    assertEquals(3, picker.viewPager.getAdapter().getCount());
    assertEquals("exercise", picker.titleView.getText().toString());
    picker.viewPager.setCurrentItem(1);
    settle();
    assertEquals(6, picker.gridFragment.gridView.getCount());
    picker.gridFragment.gridView.performItemClick(null, 0, 0);
    assertEquals(0xff00d988, picker.selectedColor); // smallest colour in use: meeting's green
    picker.viewPager.setCurrentItem(2);
    settle();
    picker.customFragment.colorPicker.setColor(0xff112233);
    // Compared with what the custom picker reports, not with the value that was set.
    assertEquals(picker.customFragment.colorPicker.getColor(), picker.selectedColor);
    confirm(picker);
    // Only exercise has the old colour: nothing to ask.
    assertNull(editor.tagEditFragment.getChildFragmentManager().findFragmentByTag("fr-ch-c"));
    // Confirming copies the choice into both the editor's colour field and its circle.
    assertEquals(picker.selectedColor, editor.tagEditFragment.color);
    assertEquals(picker.selectedColor, editor.tagEditFragment.colorCircle.getColor());
  }

  @Test
  public void renameOntoExistingNameMergesAfterConfirmation() {
    int shoppingRecords = recordsOf("shopping");
    int meetingRecords = recordsOf("meeting");
    // Both tags need records so that the summed count proves a merge.
    assertTrue(shoppingRecords > 0 && meetingRecords > 0);
    row("meeting").titleView.performClick();
    Intent request = shadowOf(tags).getNextStartedActivity();
    TagAddEditActivity editor = openEditor(request);
    editor.tagEditFragment.nameEdit.setText("shopping");
    done(editor);
    // A taken name does not finish the editor at once; a merge dialog waits under merge-dlg.
    assertFalse(editor.isFinishing());
    androidx.fragment.app.DialogFragment merge =
        (androidx.fragment.app.DialogFragment) editor.getSupportFragmentManager().findFragmentByTag("merge-dlg");
    ((androidx.appcompat.app.AlertDialog) merge.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    settle();

    assertEquals(0, count(TagContract.CONTENT_URI, "name = ?", "meeting"));
    // meeting's records now belong to shopping, so shopping's count is the sum of both.
    assertEquals(shoppingRecords + meetingRecords, recordsOf("shopping"));
    assertTrue(editor.isFinishing());
    // The editor returns result code 100 after a merge.
    assertEquals(100, shadowOf(editor).getResultCode());
    returnTo(request, editor);
    assertFalse(shownTags().contains("meeting"));
  }
}
