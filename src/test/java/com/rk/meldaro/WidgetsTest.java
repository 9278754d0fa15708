/*
 * Drives the home-screen widgets and the quick log under Robolectric the way a launcher and widget
 * host would. Each test binds widget ids, places a widget through its provider's update broadcast,
 * and reads the views the shadow AppWidgetManager last drew. It then clicks the drawn buttons and
 * checks the active record through the content provider. setUp must run first, because the helpers
 * place, widget, click, shown and active rely on its ctx and manager and on the inline WorkManager
 * it installs. Assertions compare joined strings, so one check covers description, tag and state
 * together.
 */
package com.rk.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.backup2.IconMap;
import app.backup2.TimeRecordRepository;
import app.colorpicker.ColorPickerFragment;
import app.entry.AddRecordFragment;
import app.entry.IconPickerDialog;
import app.meldaro.db.QuickStartWidgetContract;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.fragment.DescriptionAndTagInputFragment;
import com.rk.meldaro.receiver.PauseResumeStopCollectionWidgetProvider;
import com.rk.meldaro.receiver.PauseResumeStopWidgetProvider;
import com.rk.meldaro.receiver.QuickStartAppWidgetProvider;
import com.rk.meldaro.service.PauseResumeStopCollectionService;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The home-screen widgets (drawn through AppWidgetManager, their buttons clicked as the host clicks them)
 * and the quick log. Robolectric hands an explicit broadcast to every receiver whose filter matches, and keeps one
 * receiver object, so widgets are placed by a fresh provider object, as the system places them.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

  /**
   * Application of the current test, assigned again in each setUp.
   */
  Context ctx;
  /**
   * Its shadow holds the view last drawn for each bound widget id.
   */
  AppWidgetManager manager;

  @Before
  public void setUp() {
    ctx = RuntimeEnvironment.getApplication();
    // Must run before any widget or record work, because it replaces WorkManager's static instance
    // with one for this test's app; without it, work enqueued by a click would reach the previous
    // test's app.
    WorkTestHelper.runWorkAtOnce();
    // Work that publishes a record also redraws id 0, so id 0 has to be bound before any click or
    // the shadow's updateAppWidget has no widget to draw on.
    WorkTestHelper.bindWidgetZero();
    manager = AppWidgetManager.getInstance(ctx);
    // A running record's chronometer base is elapsedRealtime minus its age: 0 right after boot reads as "not
    // recording" (Stopwatch.isRecording), so the device has been up for an hour.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
  }

  /** The repository's cached record is static and outlives the test's app and database. */
  @After
  public void clearCachedRecord() {
    // Without this reset, a record left by one test would show up as current at the start of the
    // next.
    TimeRecordRepository.cachedRecord = null;
  }

  /**
   * The id is bound first because the shadow manager draws only on bound ids; the provider object
   * then gets the system's update broadcast for just this id through a direct onReceive call, so
   * no other matching receiver handles it.
   */
  void place(AppWidgetProvider provider, int id) {
    WorkTestHelper.bindWidget(id, provider.getClass());
    provider.onReceive(ctx, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(ctx, provider.getClass())
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
  }

  /**
   * Re-read after every click, so the assertions see the latest update drawn for the id rather
   * than a view fetched earlier.
   */
  View widget(int id) {
    return shadowOf(manager).getViewFor(id);
  }

  /**
   * Asserting visibility makes a click on a hidden button fail the test instead of firing an
   * intent a user could not reach; idling the main looper then runs the broadcasts and inline work
   * the click sent, so the record and widget have changed when this returns.
   */
  void click(int widgetId, int viewId) {
    View v = widget(widgetId).findViewById(viewId);
    assertEquals(View.VISIBLE, v.getVisibility());
    v.performClick();
    ShadowLooper.idleMainLooper();
  }

  /**
   * Throws ClassCastException if the id names a view that is not a TextView.
   */
  static String text(View widget, int id) {
    return ((TextView) widget.findViewById(id)).getText().toString();
  }

  /** The widget's buttons and panes that are shown. */
  static String shown(View w) {
    // The five ids are checked in a fixed order and visible ones are joined by their entry names,
    // e.g. an idle widget gives "l_descr_editable button_resume"; trim drops the trailing space,
    // and with nothing visible the result is "".
    String s = "";
    for (int id : new int[] {R.id.l_descr_editable, R.id.chronometer, R.id.button_resume, R.id.button_pause, R.id.button_stop})
      if (w.findViewById(id).getVisibility() == View.VISIBLE) s += w.getResources().getResourceEntryName(id) + " ";
    return s.trim();
  }

  /** "description|tag|running or paused" of the active record, or null. */
  String active() {
    // Reads only the first active row, with column 1 as description, column 3 as tag and a null
    // column 5 as running; try-with-resources closes the cursor on every path.
    try (Cursor c = ctx.getContentResolver().query(TimeRecordContract.ACTIVE_URI, null, null, null, null)) {
      return c.moveToFirst() ? c.getString(1) + "|" + c.getString(3) + "|" + (c.isNull(5) ? "running" : "paused") : null;
    }
  }

  <T extends Activity> T openFromWidget(int widgetId, int viewId, Class<T> cls) {
    // The started intent is checked for the expected class and then used to build the activity, so
    // it receives the extras the widget's click put on it.
    click(widgetId, viewId);
    Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(cls.getName(), open.getComponent().getClassName());
    return Robolectric.buildActivity(cls, open).setup().get();
  }

  /** The launcher configures a quick-start widget; the widget draws the preset, and a tap starts tracking it. */
  @Test
  public void quickStartWidgetSavesItsPresetAndATapStartsIt() {
    // Binding 7 before configuring lets the save draw straight onto a bound id.
    WorkTestHelper.bindWidget(7, QuickStartAppWidgetProvider.class);
    Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(ctx.getPackageName())
        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
    // The configure activity is found by resolving the configure action within the package, as the
    // launcher does, and the resolved class is set so buildActivity gets an explicit intent.
    configure.setClassName(ctx, ctx.getPackageManager().resolveActivity(configure, 0).activityInfo.name);
    QuickStartAppWidgetConfigureActivity activity = Robolectric.buildActivity(QuickStartAppWidgetConfigureActivity.class, configure).setup().get();
    // Idling lets the fragments attach, so the description and tag fragment can be found by id.
    ShadowLooper.idleMainLooper();
    DescriptionAndTagInputFragment inputs = (DescriptionAndTagInputFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_descript_and_tag);
    inputs.descriptionInput.setText("Reading");
    inputs.tagInput.setText("home");

    // The icon dialog opens under the tag "icon-selection"; the item at position 3 chosen there
    // must match ICON_NAMES index 3 in the stored row.
    activity.findViewById(R.id.widget_icon_button).performClick();
    ShadowLooper.idleMainLooper();
    ((IconPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("icon-selection")).gridView.performItemClick(null, 3, 3);
    activity.findViewById(R.id.widget_back_button).performClick();
    ShadowLooper.idleMainLooper();
    ColorPickerFragment picker = (ColorPickerFragment) activity.getSupportFragmentManager().findFragmentByTag("back-selection");
    // The colour is read back from the picker after choosing position 2, so the expectation holds
    // whatever palette entry sits there.
    picker.paletteFragment.gridView.performItemClick(null, 2, 2);
    int color = picker.selectedColor;
    // Confirm runs before save, so the chosen colour is on the activity when it writes the row.
    picker.rootView.findViewById(R.id.confirm_button).performClick();
    activity.findViewById(R.id.widget_save).performClick();
    ShadowLooper.idleMainLooper();

    // The configure result must be RESULT_OK and carry id 7.
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertEquals(7, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    // The expected title is "Reading" though no title was typed, so the saved title follows the
    // description.
    try (Cursor c = ctx.getContentResolver().query(QuickStartWidgetContract.CONTENT_URI, null, "widget_id = 7", null, null)) {
      assertTrue(c.moveToFirst());
      assertEquals("Reading|home|Reading|" + IconMap.ICON_NAMES.get(3) + "|" + color,
          c.getString(c.getColumnIndex("description")) + "|" + c.getString(c.getColumnIndex("tag")) + "|" + c.getString(c.getColumnIndex("title"))
              + "|" + c.getString(c.getColumnIndex("icon")) + "|" + c.getInt(c.getColumnIndex("back")));
    }
    View w = widget(7);
    assertEquals("Reading", text(w, R.id.title));
    // The icon drawable's source resource id is compared with the width field IconMap.getIcon
    // returns for the chosen name.
    assertEquals(IconMap.getIcon(IconMap.ICON_NAMES.get(3)).width, shadowOf(((ImageView) w.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
    assertEquals(View.GONE, w.findViewById(R.id.active).getVisibility());

    // A tap on the root starts a running record from the preset, and the redrawn widget then shows
    // the active marker that was GONE before.
    click(7, R.id.root);
    assertEquals("Reading|home|running", active());
    assertEquals(View.VISIBLE, widget(7).findViewById(R.id.active).getVisibility());

    // The next widget's configuration starts from this preset.
    QuickStartAppWidgetConfigureActivity next = Robolectric.buildActivity(QuickStartAppWidgetConfigureActivity.class,
        new Intent(configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8)).setup().get();
    // The configure screen for id 8 is prefilled with all five values saved for 7, icon and colour
    // included.
    inputs = (DescriptionAndTagInputFragment) next.getSupportFragmentManager().findFragmentById(R.id.fragment_descript_and_tag);
    assertEquals("Reading|home|Reading|" + IconMap.ICON_NAMES.get(3) + "|" + color, inputs.descriptionInput.getText() + "|"
        + inputs.tagInput.getText() + "|" + next.titleEdit.getText() + "|" + next.iconName + "|" + next.backColor);
  }

  /** The pause/resume/stop widget shows the current record and its buttons pause, resume and stop it. */
  @Test
  public void recordingWidgetShowsTheRecordAndPausesResumesStops() {
    // With no record, the description pane shows the platform's untitled string and only the
    // description and resume views are visible.
    place(new PauseResumeStopWidgetProvider(), 3);
    String untitled = ctx.getString(android.R.string.untitled);
    assertEquals(untitled, text(widget(3), R.id.text_view_description_editable));
    assertEquals("l_descr_editable button_resume", shown(widget(3)));

    // Resume on an idle widget starts an untitled record with no tag; the tag prints as "null"
    // because getString returns null and string concatenation writes it out.
    click(3, R.id.button_resume);
    assertEquals(untitled + "|null|running", active());
    assertEquals(untitled, text(widget(3), R.id.text_view_description));
    assertEquals("chronometer button_pause button_stop", shown(widget(3)));

    // Pausing swaps pause for resume while the chronometer and stop stay shown.
    click(3, R.id.button_pause);
    assertEquals(untitled + "|null|paused", active());
    assertEquals("chronometer button_resume button_stop", shown(widget(3)));

    click(3, R.id.button_resume);
    assertEquals(untitled + "|null|running", active());
    assertEquals("chronometer button_pause button_stop", shown(widget(3)));

    // Stop leaves no active row and returns the widget to the idle layout it was placed with.
    click(3, R.id.button_stop);
    assertNull(active());
    assertEquals("l_descr_editable button_resume", shown(widget(3)));
  }

  /** The collection widget lists recent description/tag pairs (its RemoteViewsService); a tap on one tracks it. */
  @Test
  public void collectionWidgetListsRecentPairsAndATapTracksOne() {
    // Placed with id 4, which the service intent below must carry too.
    place(new PauseResumeStopCollectionWidgetProvider(), 4);
    ListView list = widget(4).findViewById(R.id.widget_list);
    // The host binds the service and asks its factory for rows, as RemoteViewsAdapter does.
    Intent service = new Intent(ctx, PauseResumeStopCollectionService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 4);
    // onBind's result is driven by method name through ReflectionHelpers, and onDataSetChanged
    // runs first so the factory loads its rows before getCount and getViewAt.
    Object factory = Robolectric.buildService(PauseResumeStopCollectionService.class, service).create().get().onBind(service);
    ReflectionHelpers.callInstanceMethod(factory, "onDataSetChanged");
    assertEquals(6, (int) ReflectionHelpers.callInstanceMethod(factory, "getCount"));
    RemoteViews rowViews = ReflectionHelpers.callInstanceMethod(factory, "getViewAt", ClassParameter.from(int.class, 1));
    // The row is applied with the list as parent; getViewAt(1) is the second row, and its text
    // joins description and "#" tag.
    View row = rowViews.apply(ctx, list);
    assertEquals("Meeting with Helena #meeting", ((TextView) row).getText().toString());

    // A tap on the row as the list's child: the list's "resume_force" template gets the row's fill-in extras.
    ReflectionHelpers.setField(row, "mParent", list);
    list.getOnItemClickListener().onItemClick(list, row, 1, 1);
    ShadowLooper.idleMainLooper();
    assertEquals("Meeting with Helena|meeting|running", active());
    // After the tap the running widget shows the pair as "description (#tag)".
    assertEquals("Meeting with Helena (#meeting)", text(widget(4), R.id.text_view_description));
    assertEquals("chronometer button_pause button_stop", shown(widget(4)));
  }

  /** The idle widget's description opens the chooser; "use" puts the choice on the widgets, and resume tracks it. */
  @Test
  public void widgetChooserPutsDescriptionAndTagOnTheIdleWidget() {
    place(new PauseResumeStopWidgetProvider(), 3);
    // Opened from the idle description pane, so the chooser gets the widget's intent.
    WidgetDescrAndTagProviderActivity chooser = openFromWidget(3, R.id.l_descr_editable, WidgetDescrAndTagProviderActivity.class);
    ((TextView) chooser.findViewById(R.id.description_input)).setText("Writing");
    ((TextView) chooser.findViewById(R.id.tag_input)).setText("work");
    // "use" finishes the chooser and stores the pair without creating a record.
    chooser.findViewById(R.id.button_provider_use).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(chooser.isFinishing());
    assertNull(active());
    assertEquals("Writing (#work)", text(widget(3), R.id.text_view_description_editable));
    // A widget placed later shows the stored choice (l-w-descr, l-w-tag).
    place(new PauseResumeStopWidgetProvider(), 5);
    assertEquals("Writing (#work)", text(widget(5), R.id.text_view_description_editable));

    // Resume then starts the record from the stored pair.
    click(3, R.id.button_resume);
    assertEquals("Writing|work|running", active());
  }

  /** Start with an empty description in the chooser tracks an untitled record. */
  @Test
  public void widgetChooserStartWithEmptyDescriptionTracksUntitled() {
    place(new PauseResumeStopWidgetProvider(), 3);
    WidgetDescrAndTagProviderActivity chooser = openFromWidget(3, R.id.l_descr_editable, WidgetDescrAndTagProviderActivity.class);
    ((TextView) chooser.findViewById(R.id.tag_input)).setText("work");
    // With the description left empty, start falls back to the untitled string and runs at once
    // with the typed tag.
    chooser.findViewById(R.id.button_provider_start).performClick();
    ShadowLooper.idleMainLooper();
    String untitled = ctx.getString(android.R.string.untitled);
    assertEquals(untitled + "|work|running", active());
    assertEquals(untitled + " (#work)", text(widget(3), R.id.text_view_description));
  }

  /** MainActivity's quick log: the chosen description and tag come back into the add-record inputs. */
  @Test
  public void quickLogHandsDescriptionAndTagBackToMainActivity() {
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    assertTrue(shadowOf(main).clickMenuItem(R.id.quickLogMenuItem));
    // The quick log is started for result; the same intent is handed to receiveResult below so the
    // result reaches the request.
    Intent open = shadowOf(main).getNextStartedActivityForResult().intent;
    DescrAndTagProviderActivity log = Robolectric.buildActivity(DescrAndTagProviderActivity.class, open).setup().get();
    ((TextView) log.findViewById(R.id.description_input)).setText("Call");
    ((TextView) log.findViewById(R.id.tag_input)).setText("work");
    log.findViewById(R.id.button_provider_use).performClick();
    assertTrue(log.isFinishing());
    Intent result = shadowOf(log).getResultIntent();
    assertEquals(Activity.RESULT_OK, shadowOf(log).getResultCode());
    // The boolean is read with a default of true, so "false" proves "use" put false explicitly.
    assertEquals("Call|work|false", result.getStringExtra("_descr_") + "|" + result.getStringExtra("_tag_") + "|" + result.getBooleanExtra("arg-is-start", true));

    shadowOf(main).receiveResult(open, Activity.RESULT_OK, result);
    ShadowLooper.idleMainLooper();
    // The add-record fragment under this tag receives the returned pair in its inputs.
    AddRecordFragment add = (AddRecordFragment) main.getSupportFragmentManager().findFragmentByTag("MAIN_ACTIVITY-START_OR_STOP");
    assertEquals("Call|work", add.descriptionInput.getText() + "|" + add.tagInput.getText());
    // The quick log only fills inputs; no record becomes active.
    assertNull(active());
  }
}
