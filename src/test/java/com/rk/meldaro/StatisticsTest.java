/*
 * Exercises the statistics feature end to end. Tests insert records through HubTest.record and
 * statistic rows with their criteria through the content resolver. They open the statistics
 * activity through the hub tile, with the chosen products entered in BillingHelper.testStatuses,
 * and wait for card loads with settle. Editor flows take the intent started for a result, build
 * the editor activity from it and hand its result back through receiveResult. Static state,
 * meaning the store holder, the StatisticsLoader singleton's queue and running flag, and the
 * billing test map, is reset around each test so that it cannot leak into the next one.
 */
package com.rk.meldaro;

import static com.rk.meldaro.HubTest.HOUR;
import static com.rk.meldaro.HubTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.backup2.TimeRecordUtils;
import app.chart.ChartEntry;
import app.colorpicker.FeatureDialog;
import app.colorpicker.StatisticsPagerFragment;
import app.colorpicker.StatisticsPromoFragment;
import app.entry.StatisticsEditFragment;
import app.statistics.StatisticsContract;
import app.statistics.StatisticsCriteriaContract;
import com.rk.billing.BillingHelper;
import com.rk.meldaro.data.statistics.StatisticsPeriod;
import com.rk.meldaro.data.statistics.StatisticsType;
import com.rk.meldaro.util.statistics.StatsCriteria;
import com.rk.meldaro.widget.FlickeringRelativeLayout;
import com.rk.meldaro.widget.statistics.BarChartStatisticCard;
import com.rk.meldaro.widget.statistics.BaseStatisticsWidget;
import com.rk.meldaro.widget.statistics.LineStatisticCard;
import com.rk.meldaro.widget.statistics.LineStatisticsWidget;
import com.rk.meldaro.widget.statistics.PieStatisticsWidget;
import com.rk.meldaro.widget.statistics.StatisticsCard;
import com.rk.meldaro.widget.statistics.StatisticsLoader;
import com.rk.uchart.widget.BarChartWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import purchase.StoreHolder;
import statistics.StatisticsQuery;

/** Statistics: the purchase gate, the cards, add/edit/delete/reorder. Tall screen, so every card is laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StatisticsTest {
  /**
   * The resolver of the test application; rows inserted here are the ones the activity later
   * loads.
   */
  private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

  @Before
  public void notPurchased() {
    // Runs before every test so that each one starts with no store set and an idle, empty card
    // loader left over from earlier tests.
    StoreHolder.store = null;
    StatisticsLoader.INSTANCE.callbacks.clear();
    StatisticsLoader.INSTANCE.running.set(false);
  }

  @After
  public void clearStatuses() {
    // The billing map is static, so products set by one test would otherwise still count as bought
    // in the next.
    BillingHelper.testStatuses.clear();
  }

  /** Runs the main looper for a second, and on while card loads are queued or running on their threads. */
  static void settle() {
    StatisticsLoader cards = StatisticsLoader.INSTANCE;
    // Runs at least 25 rounds, about one second with the 40 ms sleeps, and at most 250, about ten
    // seconds. Rounds 25 to 249 happen only while the loader is running or has callbacks queued.
    for (int i = 0; i < 250 && (i < 25 || cards.running.get() || !cards.callbacks.isEmpty()); i++) {
      ShadowLooper.idleMainLooper();
      // The sleep gives the card threads real time to work, since idleMainLooper only runs tasks
      // already posted to the main looper.
      try { Thread.sleep(40); } catch (InterruptedException e) { throw new RuntimeException(e); }
    }
    // A last pass delivers results posted after the final check of the loop.
    ShadowLooper.idleMainLooper();
  }

  /** Sets the given products paid, then taps the hub's statistics tile and opens what it starts. */
  private StatisticsActivity openStatistics(String... paid) {
    // Entries stay in the map until clearStatuses runs after the test, so a second call within one
    // test adds to the products set before.
    for (String product : paid) BillingHelper.testStatuses.put(product, 281);
    HubActivity hub = Robolectric.buildActivity(HubActivity.class).setup().get();
    ShadowLooper.idleMainLooper();
    hub.findViewById(R.id.launcher_gallery_statistics).performClick();
    Intent next = Shadows.shadowOf(hub).getNextStartedActivity();
    // Fails if the purchase gate showed an offer instead of starting the statistics activity.
    assertEquals(StatisticsActivity.class.getName(), next.getComponent().getClassName());
    StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class, next).setup().get();
    settle();
    return stats;
  }

  private long dayStart(int daysAgo) {
    // Passes the offset negated, so dayStart(1) asks getDayRange for -1 and dayStart(0) for 0.
    return TimeRecordUtils.getDayRange(-daysAgo).first.getTime();
  }

  /** A statistic of the last 7 days over the given tags. */
  private long statistic(String name, StatisticsType type, int order, String... tags) {
    ContentValues v = new ContentValues();
    v.put("type", type.name());
    v.put("name", name);
    v.put("created", 0L);
    // The period is stored by enum ordinal and the columns are named by literal strings, so both
    // must match what the provider and StatisticsQuery read.
    v.put("period", StatisticsPeriod.LAST_N_DAYS.ordinal());
    v.put("num_days", 7);
    v.put("start", 0L);
    v.put("end", 0L);
    v.put("main_color", Color.BLUE);
    v.put("display_order", order);
    // parseId takes the trailing id of the returned row URI; each criteria row refers to it
    // through statistics_id.
    long id = ContentUris.parseId(cr.insert(StatisticsContract.STATISTICS_URI, v));
    for (String tag : tags) {
      ContentValues c = new ContentValues();
      c.put("statistics_id", id);
      c.put("tag", tag);
      c.put("color", Color.GREEN);
      cr.insert(StatisticsCriteriaContract.CRITERIA_URI, c);
    }
    return id;
  }

  private static StatisticsCard card(StatisticsActivity stats, String name) {
    // Looks only at laid-out children of the RecyclerView, which is why the class runs on a tall
    // screen. The title must match exactly.
    for (int i = 0; i < stats.recyclerView.getChildCount(); i++) {
      StatisticsCard card = (StatisticsCard) stats.recyclerView.getChildAt(i);
      if (name.equals(card.titleView.getText().toString())) return card;
    }
    throw new AssertionError("no card " + name);
  }

  private static String text(TextView view) {
    return view.getText().toString();
  }

  private static StatisticsAddEditActivity open(IntentForResult request) {
    // Built from the request's own intent, so the editor receives the extras the statistics
    // activity sent.
    StatisticsAddEditActivity editor = Robolectric.buildActivity(StatisticsAddEditActivity.class, request.intent).setup().get();
    ShadowLooper.idleMainLooper();
    return editor;
  }

  private static void done(Activity activity, int button) {
    // Searches the whole window's decor view rather than only the content view.
    activity.getWindow().getDecorView().findViewById(button).performClick();
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void hubTileOffersStatisticsWhileNotPurchased() {
    // Nothing is paid here, since notPurchased and clearStatuses leave no product set. The tile
    // therefore shows the offer tagged buy_statistics and starts no activity.
    HubActivity hub = HubTest.openHub();
    hub.findViewById(R.id.launcher_gallery_statistics).performClick();
    ShadowLooper.idleMainLooper();
    assertTrue(hub.getSupportFragmentManager().findFragmentByTag("buy_statistics") instanceof StatisticsPagerFragment);
    assertNull(Shadows.shadowOf(hub).getNextStartedActivity());
  }

  @Test
  public void expiredPurchaseOffersTheProductAgain() {
    // The pro product gets status 821, unlike the 281 openStatistics uses. The offer dialog then
    // carries the expired-title string as its feature_name_res argument, and no activity is
    // started.
    BillingHelper.testStatuses.put("statistics_pro", 821);
    HubActivity hub = HubTest.openHub();
    hub.findViewById(R.id.launcher_gallery_statistics).performClick();
    ShadowLooper.idleMainLooper();
    FeatureDialog dialog = (FeatureDialog) hub.getSupportFragmentManager().findFragmentByTag("buy_statistics");
    assertEquals(R.string.title_content_refresh_pro_expired, dialog.getArguments().getInt("feature_name_res"));
    assertNull(Shadows.shadowOf(hub).getNextStartedActivity());
  }

  @Test
  public void purchasedStatisticsOpenWithDefaultCardsMadeOnce() {
    // With no statistic rows, opening creates four default cards and four stored rows, and sets
    // the config flag under its key as spelled here.
    StatisticsActivity stats = openStatistics("statistics");
    assertEquals(4, stats.adapter.getItemCount());
    assertEquals(4, StatisticsQuery.loadStatsCriteria(cr, null).size());
    assertTrue(stats.getSharedPreferences("config", 0).getBoolean("pref-statistcs-already-generated", false));
  }

  @Test
  public void cardsShowMinMaxAverageOfTheirRecordsByType() {
    // Work has 1h yesterday and 3h two days back, while Home has 1h yesterday. The Work cards
    // therefore read 1h, 3h and 2h, where 2h is (1h + 3h) / 2 over the two days that have Work
    // time.
    record("Writing", "Work", dayStart(1) + 10 * HOUR, HOUR);
    record("Writing", "Work", dayStart(2) + 10 * HOUR, 3 * HOUR);
    record("Reading", "Home", dayStart(1) + 20 * HOUR, HOUR);
    statistic("Bars", StatisticsType.BAR_CHART_DAILY_VALUES, 0, "Work");
    statistic("Values", StatisticsType.LINE_CHART_DAILY_VALUES, 1, "Work");
    statistic("Totals", StatisticsType.LINE_CHART_DAILY_TOTALS, 2, "Work");
    // The pie covers both tags: Work 4h and Home 1h of 5h, giving the 80% and 20% sectors asserted
    // below, in that order.
    statistic("Pie", StatisticsType.PIE_CHART, 3, "Work", "Home");
    // Garden has no records, so this card shows its empty view and leaves the chart container
    // INVISIBLE.
    statistic("Nothing", StatisticsType.LINE_CHART_DAILY_VALUES, 4, "Garden");
    StatisticsActivity stats = openStatistics("statistics");
    assertEquals(5, stats.adapter.getItemCount());
    assertEquals(View.GONE, stats.emptyView.getVisibility());

    BarChartStatisticCard bars = (BarChartStatisticCard) card(stats, "Bars");
    assertEquals("1h 3h 2h", text(bars.valueView) + " " + text(bars.totalView) + " " + text(bars.countView));
    assertEquals(View.VISIBLE, bars.container.getVisibility());
    // One bar per day of the 7-day period.
    assertEquals(7, bars.chart.items.size());
    // A tap on the right part of the bar two days back (index 4 of 7) selects that bar, not the next day's.
    BarChartWidget chart = bars.chart;
    // Points 90% of the way across bar 4: left margin, edge padding and scroll offset, plus 4.9
    // bar widths. The y coordinate is half of axisY. Expecting index 4 means the tap position is
    // truncated, not rounded, since rounding 4.9 would select bar 5.
    float x = chart.leftMargin + chart.edgePadding + chart.scrollX + 4.9f * chart.barWidth;
    long t = SystemClock.uptimeMillis();
    chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, chart.axisY / 2, 0));
    chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, chart.axisY / 2, 0));
    assertEquals(4f, chart.selectedIndex, 0f);
    for (String name : new String[] {"Values", "Totals"}) {
      BaseStatisticsWidget line = (BaseStatisticsWidget) card(stats, name);
      assertEquals("1h 3h 2h", text(line.secondValueView) + " " + text(line.thirdValueView) + " " + text(line.firstValueView));
      assertEquals(View.VISIBLE, line.chartContainer.getVisibility());
    }
    assertTrue(card(stats, "Values") instanceof LineStatisticCard);
    assertTrue(card(stats, "Totals") instanceof LineStatisticsWidget);

    PieStatisticsWidget pie = (PieStatisticsWidget) card(stats, "Pie");
    assertEquals(View.VISIBLE, pie.pieChart.getVisibility());
    assertEquals(2, pie.pieChart.sectors.size());
    assertEquals("80% / 4h / #Work", ((ChartEntry) pie.pieChart.sectors.get(0)).unit);
    assertEquals("20% / 1h / #Home", ((ChartEntry) pie.pieChart.sectors.get(1)).unit);

    BaseStatisticsWidget nothing = (BaseStatisticsWidget) card(stats, "Nothing");
    assertEquals(View.VISIBLE, nothing.findViewById(R.id.statisticsEmpty).getVisibility());
    assertEquals(View.INVISIBLE, nothing.chartContainer.getVisibility());
  }

  @Test
  public void barsKeepTheDayAfterARecordEndingAtMidnight() {
    // The record starts two hours before today's start and lasts two hours, so it ends exactly at
    // midnight; the chart must still have all 7 bars.
    record("Late", "Work", dayStart(0) - 2 * HOUR, 2 * HOUR);
    statistic("Bars", StatisticsType.BAR_CHART_DAILY_VALUES, 0, "Work");
    StatisticsActivity stats = openStatistics("statistics");
    assertEquals(7, ((BarChartStatisticCard) card(stats, "Bars")).chart.items.size());
  }

  @Test
  public void defaultCardsFollowTheMonthRankingOfTwoTags() throws ReflectiveOperationException {
    HubTest.resetForTest();
    // This month Work leads Sport 3h to 1h; over the year Sport leads, by a record of early January.
    Calendar january = Calendar.getInstance();
    january.setTimeInMillis(dayStart(0));
    january.set(Calendar.DAY_OF_YEAR, 2);
    record("Write", "Work", dayStart(0) + HOUR, 3 * HOUR);
    record("Run", "Sport", dayStart(0) + 5 * HOUR, HOUR);
    record("Run", "Sport", january.getTimeInMillis() + 10 * HOUR, 5 * HOUR);
    StatisticsActivity stats = openStatistics("statistics");
    List<String> cards = new ArrayList<>();
    for (StatsCriteria s : stats.adapter.statistics) cards.add(s.getType() + " " + s.getName());
    // Expected default set: one pie over both tags with Work named first, a totals line for Work,
    // and bar and line charts of daily values for Sport.
    assertEquals(List.of("PIE_CHART Work / Sport", "LINE_CHART_DAILY_TOTALS Work", "BAR_CHART_DAILY_VALUES Sport",
        "LINE_CHART_DAILY_VALUES Sport"), cards);
  }

  @Test
  public void searchFiltersCardsAndACardRenamedOutOfItLeavesTheList() {
    statistic("Bars", StatisticsType.BAR_CHART_DAILY_VALUES, 0, "Work");
    statistic("Pie", StatisticsType.PIE_CHART, 1, "Work");
    StatisticsActivity stats = openStatistics("statistics");
    // The search item is expanded before the query is set. Idling 500 ms forward lets delayed work
    // from the query run before settle waits for the reload.
    Shadows.shadowOf(stats).getOptionsMenu().findItem(R.id.search_statistics).expandActionView();
    stats.searchView.setQuery("ba", false);
    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    settle();
    // "ba" keeps only "Bars" even though the title starts with a capital B, so the filter ignores
    // case.
    assertEquals(1, stats.adapter.getItemCount());

    // Renaming the card to "Hours" takes it out of the "ba" filter: the list empties and shows its
    // empty view, yet both rows stay stored.
    card(stats, "Bars").titleView.performClick();
    IntentForResult request = Shadows.shadowOf(stats).getNextStartedActivityForResult();
    StatisticsAddEditActivity editor = open(request);
    editor.statisticsFragment.nameEdit.setText("Hours");
    done(editor, R.id.btn_done);
    Shadows.shadowOf(stats).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
    settle();
    assertEquals(0, stats.adapter.getItemCount());
    assertEquals(View.VISIBLE, stats.emptyView.getVisibility());
    assertEquals(2, StatisticsQuery.loadStatsCriteria(cr, null).size());
  }

  @Test
  public void addStatisticWithCriteriaSavesItAndShowsItsCard() {
    statistic("Bars", StatisticsType.BAR_CHART_DAILY_VALUES, 0, "Work");
    StatisticsActivity stats = openStatistics("statistics");
    Shadows.shadowOf(stats).clickMenuItem(R.id.action_add_statistic);
    IntentForResult add = Shadows.shadowOf(stats).getNextStartedActivityForResult();
    StatisticsAddEditActivity editor = open(add);
    StatisticsEditFragment form = editor.statisticsFragment;
    form.nameEdit.setText("Work totals");
    // Selects by enum ordinal, so the spinner's entries must follow StatisticsType order.
    form.typeSpinner.setSelection(StatisticsType.LINE_CHART_DAILY_TOTALS.ordinal());
    ShadowLooper.idleMainLooper();

    // The add button starts the criteria screen for a result. Saving there finishes it, and its
    // result intent is handed back to the editor.
    form.addButton.performClick();
    IntentForResult addCriteria = Shadows.shadowOf(editor).getNextStartedActivityForResult();
    StatisticsAddCriteriaActivity criteria = Robolectric.buildActivity(StatisticsAddCriteriaActivity.class, addCriteria.intent).setup().get();
    criteria.criteriaFragment.tagInput.setText("Work");
    done(criteria, R.id.action_save);
    assertTrue(criteria.isFinishing());
    Shadows.shadowOf(editor).receiveResult(addCriteria.intent, Activity.RESULT_OK, Shadows.shadowOf(criteria).getResultIntent());
    assertEquals(1, form.criteriaAdapter.getCount());

    done(editor, R.id.btn_done);
    assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
    // The row is already stored before the statistics activity receives the result, so saving
    // happens in the editor itself.
    List<StatsCriteria> saved = StatisticsQuery.loadStatsCriteria(cr, "Work totals");
    assertEquals(1, saved.size());
    assertEquals(StatisticsType.LINE_CHART_DAILY_TOTALS, saved.get(0).getType());
    assertEquals("Work", saved.get(0).getDataCriteria().get(0).getTag());

    // Delivering the result to the list reloads it: the existing Bars card plus the new totals
    // card.
    Shadows.shadowOf(stats).receiveResult(add.intent, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
    settle();
    assertEquals(2, stats.adapter.getItemCount());
    assertTrue(card(stats, "Work totals") instanceof LineStatisticsWidget);
  }

  @Test
  public void criteriaListRefusesTwinsAndEditsAndDeletesRows() {
    StatisticsActivity stats = openStatistics("statistics");
    Shadows.shadowOf(stats).clickMenuItem(R.id.action_add_statistic);
    StatisticsAddEditActivity editor = open(Shadows.shadowOf(stats).getNextStartedActivityForResult());
    StatisticsEditFragment form = editor.statisticsFragment;
    // Adds Work twice and then Home. The repeated Work is refused with the twin toast, so two
    // criteria remain.
    for (String tag : new String[] {"Work", "Work", "Home"}) {
      form.addButton.performClick();
      IntentForResult request = Shadows.shadowOf(editor).getNextStartedActivityForResult();
      StatisticsAddCriteriaActivity criteria = Robolectric.buildActivity(StatisticsAddCriteriaActivity.class, request.intent).setup().get();
      criteria.criteriaFragment.tagInput.setText(tag);
      done(criteria, R.id.action_save);
      Shadows.shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(criteria).getResultIntent());
    }
    assertEquals(2, form.criteriaAdapter.getCount());
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.statistics_twin), ShadowToast.getTextOfLatestToast());

    // Header views come before the data rows in the ListView, so the first criterion's position
    // equals the header count.
    int first = form.criteriaList.getHeaderViewsCount();
    form.criteriaList.performItemClick(null, first, 0);
    IntentForResult edit = Shadows.shadowOf(editor).getNextStartedActivityForResult();
    StatisticsAddCriteriaActivity criteria = Robolectric.buildActivity(StatisticsAddCriteriaActivity.class, edit.intent).setup().get();
    assertEquals("Work", criteria.criteriaFragment.tagInput.getText().toString());
    criteria.criteriaFragment.tagInput.setText("Office");
    done(criteria, R.id.action_save);
    Shadows.shadowOf(editor).receiveResult(edit.intent, Activity.RESULT_OK, Shadows.shadowOf(criteria).getResultIntent());
    // The edited criterion replaces the first row in place instead of being appended.
    assertEquals("Office", form.criteriaAdapter.getItem(0).getTag());
    assertEquals(2, form.criteriaAdapter.getCount());

    // Builds a fresh row view for index 1, Home. Its delete button removes that criterion, leaving
    // Office alone.
    View row = form.criteriaAdapter.getView(1, null, form.criteriaList);
    row.findViewById(R.id.delete_button).performClick();
    assertEquals(1, form.criteriaAdapter.getCount());
    assertEquals("Office", form.criteriaAdapter.getItem(0).getTag());
  }

  @Test
  public void editorRefusesMissingDataBadDaysAndEndBeforeStart() {
    StatisticsActivity stats = openStatistics("statistics");
    Shadows.shadowOf(stats).clickMenuItem(R.id.action_add_statistic);
    StatisticsAddEditActivity editor = open(Shadows.shadowOf(stats).getNextStartedActivityForResult());
    StatisticsEditFragment form = editor.statisticsFragment;
    // An empty form is refused with the missing-data toast.
    done(editor, R.id.btn_done);
    assertEquals(editor.getString(R.string.msg_stats_missing_data), ShadowToast.getTextOfLatestToast());

    // Adds an empty DataCriteria straight to the form's model, only to get past the missing-data
    // check.
    form.criteria.getDataCriteria().add(new com.rk.meldaro.util.statistics.DataCriteria());
    form.periodSpinner.setSelection(StatisticsPeriod.LAST_N_DAYS.ordinal());
    ShadowLooper.idleMainLooper();
    // Zero days, written with surrounding spaces, is refused with the last-n-days error.
    form.daysEdit.setText(" 0 ");
    done(editor, R.id.btn_done);
    assertEquals(editor.getString(R.string.msg_stats_error_last_n_days), ShadowToast.getTextOfLatestToast());

    form.periodSpinner.setSelection(StatisticsPeriod.CUSTOM.ordinal());
    ShadowLooper.idleMainLooper();
    // Start yesterday and end three days back, so the end lies before the start.
    form.startTimeFragment.setDate(new Date(dayStart(1)));
    form.endTimeFragment.setDate(new Date(dayStart(3)));
    done(editor, R.id.btn_done);
    assertEquals(editor.getString(R.string.msg_stats_error_end_before_start), ShadowToast.getTextOfLatestToast());
    // After three refusals the editor stays open, and only the four default rows exist, so nothing
    // was saved.
    assertFalse(editor.isFinishing());
    assertEquals(4, StatisticsQuery.loadStatsCriteria(cr, null).size());
  }

  @Test
  public void tappedTitleOpensEditorAndTheSavedCardFlickers() {
    statistic("Bars", StatisticsType.BAR_CHART_DAILY_VALUES, 0, "Work");
    statistic("Pie", StatisticsType.PIE_CHART, 1, "Work");
    StatisticsActivity stats = openStatistics("statistics");
    card(stats, "Pie").titleView.performClick();
    IntentForResult request = Shadows.shadowOf(stats).getNextStartedActivityForResult();
    // Tapping an existing card's title starts the editor with request code 2.
    assertEquals(2, request.requestCode);
    StatisticsAddEditActivity editor = open(request);
    assertEquals("Pie", editor.statisticsFragment.nameEdit.getText().toString());
    editor.statisticsFragment.nameEdit.setText("Share");
    done(editor, R.id.btn_done);
    Shadows.shadowOf(stats).receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());
    settle();
    // A further 300 ms of looper time after settle, before the flicker state is checked.
    ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

    assertEquals(2, StatisticsQuery.loadStatsCriteria(cr, null).size());
    assertEquals(1, StatisticsQuery.loadStatsCriteria(cr, "Share").size());
    // Only the renamed card has a flicker task; the untouched Bars card has none.
    assertNotNull(((FlickeringRelativeLayout) card(stats, "Share").cardContainer).flickerTask);
    assertNull(((FlickeringRelativeLayout) card(stats, "Bars").cardContainer).flickerTask);
  }

  @Test
  public void detailsMenuDeletesCardAndUndoBringsItBack() {
    statistic("Bars", StatisticsType.BAR_CHART_DAILY_VALUES, 0, "Work");
    statistic("Pie", StatisticsType.PIE_CHART, 1, "Work");
    StatisticsActivity stats = openStatistics("statistics");
    card(stats, "Bars").detailsView.performClick();
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    // Calls the popup's listener directly with the delete item rather than tapping the menu.
    Shadows.shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete_statistic));
    settle();
    assertEquals(1, stats.adapter.getItemCount());
    assertEquals(1, StatisticsQuery.loadStatsCriteria(cr, null).size());
    assertEquals(View.VISIBLE, stats.findViewById(R.id.statistics_edit_undo_bar).getVisibility());

    // The undo bar's button restores the card together with its Work criterion.
    stats.findViewById(R.id.undobar_button).performClick();
    settle();
    assertEquals(2, stats.adapter.getItemCount());
    assertEquals("Work", StatisticsQuery.loadStatsCriteria(cr, "Bars").get(0).getDataCriteria().get(0).getTag());
  }

  @Test
  public void dragMovesCardAndSavesTheOrder() {
    statistic("First", StatisticsType.BAR_CHART_DAILY_VALUES, 0, "Work");
    statistic("Second", StatisticsType.BAR_CHART_DAILY_VALUES, 1, "Work");
    StatisticsActivity stats = openStatistics("statistics");
    RecyclerView list = stats.recyclerView;
    // The test relies on the ItemTouchHelper being the list's first item decoration.
    ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
    RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
    float x = first.itemView.getWidth() / 2f;
    float y = first.itemView.getTop() + 10;
    float height = first.itemView.getHeight();
    long t = SystemClock.uptimeMillis();
    // A DOWN event first gives the helper a start point before startDrag is called.
    list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
    helper.startDrag(first);
    // Ten moves of height/8 each carry the card 1.25 card heights down, past the second card, and
    // UP is sent at that same point.
    for (int i = 1; i <= 10; i++) {
      list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + i * height / 8, 0));
    }
    list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + height * 1.25f, 0));
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

    // The second card now comes first in the adapter, and in the stored order the moved card has
    // display order 1.
    assertEquals("Second", stats.adapter.statistics.get(0).getName());
    List<StatsCriteria> saved = StatisticsQuery.loadStatsCriteria(cr, null);
    assertEquals("Second", saved.get(0).getName());
    assertEquals(1, saved.get(1).getDisplayOrder());
  }

  @Test
  public void sixthCardNeedsTheProProduct() {
    // Five cards with only the base product: adding a sixth shows the pro offer and starts
    // nothing.
    for (int i = 0; i < 5; i++) statistic("S" + i, StatisticsType.BAR_CHART_DAILY_VALUES, i, "Work");
    StatisticsActivity stats = openStatistics("statistics");
    Shadows.shadowOf(stats).clickMenuItem(R.id.action_add_statistic);
    ShadowLooper.idleMainLooper();
    assertTrue(stats.getSupportFragmentManager().findFragmentByTag("buy_statistics_pro") instanceof StatisticsPromoFragment);
    assertNull(Shadows.shadowOf(stats).getNextStartedActivity());

    // The map now holds both products, and with the pro product the add action starts the editor.
    StatisticsActivity pro = openStatistics("statistics_pro");
    Shadows.shadowOf(pro).clickMenuItem(R.id.action_add_statistic);
    Intent next = Shadows.shadowOf(pro).getNextStartedActivity();
    assertEquals(StatisticsAddEditActivity.class.getName(), next.getComponent().getClassName());
  }
}
