/*
 * Tests the hub screen reached from MainActivity's menu: the totals on its cards, the screens its
 * tiles start, the backup-age warning and the rate prompt driven by launch count and launch date.
 * The static helpers are also used by other test classes. resetForTest clears FileProvider's
 * static path cache, lets work run at once and deletes every record and tag. record() inserts
 * finished records with storage-format dates, and openHub opens the hub through the menu and then
 * settles its background loads. The tests build their expected values from HOUR, DAY and today(),
 * so totals such as "2h" and "3h" follow directly from the records they insert.
 */
package com.rk.meldaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import app.backup2.TimeRecordUtils;
import app.colorpicker.RateDialog;
import app.entry.SearchCriteria;
import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The hub (from MainActivity's menu), its cards, tiles and the rate prompt. Its helpers are shared by other tests. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

  /**
   * One hour in milliseconds.
   */
  static final long HOUR = 3600000L;
  /**
   * One day, 86,400,000 ms, used to place records and backup times days away from today.
   */
  static final long DAY = 24 * HOUR;

  /** The sample records and tags go, so each test sees only the records it makes. */
  @Before
  public void ownRecords() throws ReflectiveOperationException {
    // The shared reset runs before each test here, and other test classes can call the same static
    // method.
    resetForTest();
  }

  static void resetForTest() throws ReflectiveOperationException {
    // The cache is cleared first so that a FileProvider used later in this test reads its paths
    // from the current application.
    clearFileProviderPaths();
    WorkTestHelper.runWorkAtOnce();
    // A null selection deletes every row, so the cards below count only records made in the test.
    resolver().delete(TimeRecordContract.CONTENT_URI, null, null);
    resolver().delete(TagContract.CONTENT_URI, null, null);
  }

  /** FileProvider keeps its paths per authority in a static map, which would still hold an earlier test's app. */
  static void clearFileProviderPaths() throws ReflectiveOperationException {
    // The private static field is reached by reflection; if FileProvider has no field of this
    // name, NoSuchFieldException is thrown from the @Before and every test fails.
    Field cache = FileProvider.class.getDeclaredField("sCache");
    cache.setAccessible(true);
    ((Map<?, ?>) cache.get(null)).clear();
  }

  static ContentResolver resolver() {
    return RuntimeEnvironment.getApplication().getContentResolver();
  }

  /**
   * Inserts a finished record whose end date is start plus duration, and also stores the duration
   * itself. The uid joins the description and the start millis, so two records with the same
   * description differ only by their start.
   */
  static void record(String descr, String tag, long start, long duration) {
    ContentValues v = new ContentValues();
    v.put("s_descr", descr);
    v.put("tag", tag);
    v.put("s_date", TimeRecordUtils.getStorageDateFormat().format(new Date(start)));
    v.put("e_date", TimeRecordUtils.getStorageDateFormat().format(new Date(start + duration)));
    v.put("duration", duration);
    v.put("uid", "hub-" + descr + start);
    resolver().insert(TimeRecordContract.CONTENT_URI, v);
  }

  static long today() {
    // Start of the current day in milliseconds; the tests add HOUR multiples so the records fall
    // inside today.
    return TimeRecordUtils.getDayRange(0).first.getTime();
  }

  /** Lets background loaders and tasks finish and deliver. */
  static void settle() {
    // Twenty rounds of an idle plus a 30 ms sleep (about 600 ms) give background threads time to
    // post. The final idle delivers anything posted during the last sleep.
    for (int i = 0; i < 20; i++) {
      ShadowLooper.idleMainLooper();
      try { Thread.sleep(30); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
    ShadowLooper.idleMainLooper();
  }

  static String text(Activity a, int id) {
    return ((TextView) a.findViewById(id)).getText().toString();
  }

  static HubActivity openHub() {
    // The hub is reached through MainActivity's menu item, so this also checks that the item
    // starts HubActivity; the captured intent is then used to build the hub.
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertTrue(shadowOf(main).clickMenuItem(R.id.quick_glance_menu_item));
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(HubActivity.class.getName(), next.getComponent().getClassName());
    HubActivity hub = Robolectric.buildActivity(HubActivity.class, next).setup().get();
    settle();
    return hub;
  }

  static String started(Activity from) {
    // getNextStartedActivity removes the intent it returns, so repeated calls check starts in
    // order. If nothing was started, it returns null and this throws.
    return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
  }

  @Test
  public void hubCardsCountOwnRecords() {
    // Write is 2 hours today and Run is 1 hour forty days ago. The expected values are 2h for
    // today, the week and the average, 3h in total, and 2 tags.
    record("Write", "Work", today() + HOUR, 2 * HOUR);
    record("Run", "Sport", today() - 40 * DAY, HOUR);
    // A backup eight days old is past the week limit, which is why one coloured span is expected.
    config().edit().putLong("pref-backup-creation-time", System.currentTimeMillis() - 8 * DAY).commit();
    HubActivity hub = openHub();
    assertEquals("2h", text(hub, R.id.time));
    assertEquals("2h", text(hub, R.id.total_week));
    assertEquals("2h", text(hub, R.id.avg));
    assertEquals("3h", text(hub, R.id.total));
    assertEquals("2", text(hub, R.id.tags_total));
    // Three period sums, the total and the tag count each report once.
    assertEquals(0, hub.billingHelper2.pending.get());
    // A backup older than a week shows its age in the warning colour.
    Spanned backup = (Spanned) ((TextView) hub.findViewById(R.id.info_text_backup)).getText();
    assertTrue(backup.toString().startsWith(hub.getString(R.string.title_for_backup_date) + " "));
    // Exactly one ForegroundColorSpan carries the warning colour.
    assertEquals(1, backup.getSpans(0, backup.length(), ForegroundColorSpan.class).length);
  }

  static SharedPreferences config() {
    return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
  }

  @Test
  public void hubTilesOpenTheirScreens() {
    record("Write", "Work", today() + HOUR, 2 * HOUR);
    record("Run", "Sport", today() - 40 * DAY, HOUR);
    HubActivity hub = openHub();
    hub.findViewById(R.id.launcher_text_tags).performClick();
    assertEquals(TagsActivity.class.getName(), started(hub));
    hub.findViewById(R.id.review).performClick();
    assertEquals(TimeReviewActivity.class.getName(), started(hub));
    hub.findViewById(R.id.calculator).performClick();
    assertEquals(TimeCalculatorActivity.class.getName(), started(hub));
    hub.findViewById(R.id.launcher_gallery_backup).performClick();
    assertEquals(BackupActivity.class.getName(), started(hub));
    hub.findViewById(R.id.launcher_gallery_extensions).performClick();
    assertEquals(ExtensionsInfoActivity.class.getName(), started(hub));
    shadowOf(hub).clickMenuItem(R.id.menu_settings);
    assertEquals(PreferencesNewActivity.class.getName(), started(hub));

    // Clicking the average opens QuickGlanceActivity on screen 2.
    hub.findViewById(R.id.avg).performClick();
    Intent glance = shadowOf(hub).getNextStartedActivity();
    assertEquals(QuickGlanceActivity.class.getName(), glance.getComponent().getClassName());
    assertEquals(2, glance.getIntExtra("arg-screen", -1));

    // The total opens the review over the span of all records.
    hub.findViewById(R.id.total).performClick();
    SearchCriteria span = (SearchCriteria) shadowOf(hub).getNextStartedActivity().getSerializableExtra("input-param");
    // The span starts at the earliest record (today minus forty days) and ends at the latest end,
    // today + HOUR + 2 HOUR = today + 3 HOUR.
    assertEquals(today() - 40 * DAY, span.startDate.getTime());
    assertEquals(today() + 3 * HOUR, span.endDate.getTime());

    hub.findViewById(R.id.launcher_text_url).performClick();
    Intent url = shadowOf(hub).getNextStartedActivity();
    assertEquals(UrlHandlerActivity.class.getName(), url.getComponent().getClassName());
    // The handler is built from the captured intent; it is expected to send ACTION_VIEW with the
    // support URL and finish itself.
    UrlHandlerActivity handler = Robolectric.buildActivity(UrlHandlerActivity.class, url).setup().get();
    Intent view = shadowOf(handler).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals(handler.getString(R.string.support_url), view.getDataString());
    assertTrue(handler.isFinishing());
  }

  /**
   * The idle after the click lets the dialog's handlers and their preference writes run before the
   * caller asserts.
   */
  static void press(RateDialog rate, int button) {
    ((AlertDialog) rate.getDialog()).getButton(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  static RateDialog rateDialog() {
    // Each call builds a new hub, and so counts as one more launch; it returns null when no
    // fragment is registered under the tag.
    HubActivity hub = Robolectric.buildActivity(HubActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    return (RateDialog) hub.getSupportFragmentManager().findFragmentByTag("fr-tg-dg");
  }

  @Test
  public void rateDialogAfterTenLaunchesAndFiveDays() {
    SharedPreferences config = config();
    long now = System.currentTimeMillis();
    // Ten launches but only four days: no prompt, and the count still rises to 11.
    config.edit().putInt("launch-count", 10).putLong("launch-date", now - 4 * DAY).commit();
    assertNull(rateDialog());
    assertEquals(11, config.getInt("launch-count", 0));

    // Six days but only 9 launches gives no prompt; that launch raises the count to 10, so the
    // next call shows the dialog.
    config.edit().putInt("launch-count", 9).putLong("launch-date", now - 6 * DAY).commit();
    assertNull(rateDialog());

    // Later: asked again five days from now.
    RateDialog rate = rateDialog();
    press(rate, DialogInterface.BUTTON_NEGATIVE);
    // "Later" moves launch-date to now or later, so a launch made right away is within the wait
    // and shows nothing.
    assertTrue(config.getLong("launch-date", 0) >= now);
    assertNull(rateDialog());

    // Never: not asked again, and launches are no longer counted.
    config.edit().putLong("launch-date", now - 6 * DAY).commit();
    rate = rateDialog();
    press(rate, DialogInterface.BUTTON_NEUTRAL);
    int launches = config.getInt("launch-count", 0);
    assertNull(rateDialog());
    // The count read after "Never" is unchanged by the next launch, so launches stop being
    // counted.
    assertEquals(launches, config.getInt("launch-count", 0));

    // Rate: opens the store page and stops asking.
    config.edit().putBoolean("is-needed", true).commit();
    // is-needed is set again first so that the dialog appears for the positive button.
    rate = rateDialog();
    Activity hub = rate.getActivity();
    press(rate, DialogInterface.BUTTON_POSITIVE);
    // The store URI is built from the application's package name.
    assertEquals("market://details?id=com.rk.meldaro", shadowOf(hub).getNextStartedActivity().getDataString());
    assertEquals(false, config.getBoolean("is-needed", true));
  }
}
