/*
 * Drives the quick glance screen through Robolectric: it opens the screen from a hub card, then
 * pages through it, switches mode, changes settings and recreates it. Each test starts from the
 * same four records set up before it, so every expected row text and percentage follows from them.
 * Helpers read state straight from the screen's fields. page() takes the pager adapter's fragment
 * at the current position, rows() flattens that fragment's visible row texts, and tagColor() reads
 * a tag's stored colour from the provider. settle() runs after every step that lays out or loads,
 * before anything is asserted.
 */
package com.rk.meldaro;

import static com.rk.meldaro.HubTest.DAY;
import static com.rk.meldaro.HubTest.HOUR;
import static com.rk.meldaro.HubTest.record;
import static com.rk.meldaro.HubTest.settle;
import static com.rk.meldaro.HubTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.chart.ChartEntry;
import app.colorpicker.QuickGlanceDialog;
import app.entry.PieChartFragment;
import app.meldaro.db.TagContract;

import com.rk.uchart.widget.PieChartWidget;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Quick glance pages (day, week, month), their rows, chart and records, the mode spinner and the settings dialog. */
@RunWith(RobolectricTestRunner.class)
public class QuickGlanceTest {

  @Before
  public void ownRecords() throws ReflectiveOperationException {
    // As on a device, Spinner.setSelection reports the selection at the next layout, not at once.
    System.setProperty("robolectric.useRealSpinnerSelection", "true");
    // The hub state is reset before recording, so each test sees exactly these four records. Today
    // has Write 2h and Call 1h under Work, plus Run 1h under Sport, giving 4h with Work 3h (75%)
    // and Sport 1h (25%). Two days back there is Plan 5h under Work.
    HubTest.resetForTest();
    record("Write", "Work", today() + HOUR, 2 * HOUR);
    record("Call", "Work", today() + 4 * HOUR, HOUR);
    record("Run", "Sport", today() + 6 * HOUR, HOUR);
    record("Plan", "Work", today() - 2 * DAY, 5 * HOUR);
  }

  @After
  public void shadowSpinner() {
    // Clearing the property keeps the real spinner behaviour from leaking into other test classes
    // run in the same process.
    System.clearProperty("robolectric.useRealSpinnerSelection");
  }

  /** Opens the glance from the hub's day, week or month card. */
  static ActivityController<QuickGlanceActivity> glanceFrom(int card) {
    HubActivity hub = HubTest.openHub();
    // The click only records an intent with the hub's shadow. The glance activity is then built
    // from that intent, so it sees the same extras a started activity would.
    hub.findViewById(card).performClick();
    ActivityController<QuickGlanceActivity> glance = Robolectric.buildActivity(QuickGlanceActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
    settle();
    return glance;
  }

  static QuickGlanceActivity openGlance(int card) {
    return glanceFrom(card).get();
  }

  static PieChartFragment page(QuickGlanceActivity glance) {
    // The adapter keeps its fragments in a list indexed by pager position, so the current item
    // picks the visible page. An entry can be null for a page the adapter has dropped, as the
    // paging test shows.
    return (PieChartFragment) glance.pagerAdapter.fragments.get(glance.viewPager.getCurrentItem());
  }

  /** Each row's texts (footer first), e.g. "4h" then "Work 3h 75%". */
  static List<String> rows(PieChartFragment page) {
    List<String> rows = new ArrayList<>();
    LinearLayout layout = page.contentLayout;
    // The visibility check sits in the loop condition, so a hidden content layout yields an empty
    // list rather than its children's texts. This is how a day without records compares equal to
    // List.of().
    for (int i = 0; layout.getVisibility() == View.VISIBLE && i < layout.getChildCount(); i++) {
      StringBuilder row = new StringBuilder();
      texts(layout.getChildAt(i), row);
      rows.add(row.toString().trim());
    }
    return rows;
  }

  static void texts(View view, StringBuilder out) {
    // Texts are collected depth-first, each followed by a space, and hidden text views are
    // skipped, so a row holds only what is shown, e.g. "Work 3h 75%".
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append(' ');
    if (view instanceof android.view.ViewGroup) {
      for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) texts(((android.view.ViewGroup) view).getChildAt(i), out);
    }
  }

  static int tagColor(String tag) {
    try (Cursor c = HubTest.resolver().query(TagContract.CONTENT_URI, null, "name = ?", new String[] {tag}, null)) {
      // The tag is assumed to exist. Its back_color integer is what the chart's first sector is
      // compared with.
      c.moveToFirst();
      return c.getInt(c.getColumnIndexOrThrow("back_color"));
    }
  }

  @Test
  public void dayPageShowsTagRowsChartAndRecords() {
    QuickGlanceActivity glance = openGlance(R.id.time);
    assertEquals(glance.pagerAdapter.firstPosition, glance.viewPager.getCurrentItem());
    assertEquals(glance.pagerAdapter.getPageTitle(glance.pagerAdapter.firstPosition), glance.pageIndicator.getText());
    PieChartFragment today = page(glance);
    // The rows follow from the setup: the footer "4h", then Work with 3h of 4h, which is 75%, and
    // Sport with 1h, which is 25%.
    assertEquals(List.of("4h", "Work 3h 75%", "Sport 1h 25%"), rows(today));

    PieChartWidget chart = today.taggedView.findViewById(R.id.glance_pie_chart);
    assertEquals(View.VISIBLE, chart.getVisibility());
    ChartEntry work = (ChartEntry) chart.sectors.get(0);
    // Work's entry is first among the sectors, and the expected 270 matches its 75% share of 360.
    assertEquals(270f, work.startY, 0.01f);
    assertEquals(tagColor("Work"), work.count);

    // Three records under the header; a record opens its view.
    assertEquals(4, today.listView.getCount());
    // Position 1 is the first record, since position 0 is the header. Its row id must come through
    // as the "_id_" extra of the view intent.
    today.listView.performItemClick(null, 1, today.listView.getItemIdAtPosition(1));
    Intent view = shadowOf(glance).getNextStartedActivity();
    assertEquals(ViewTimeRecordActivity.class.getName(), view.getComponent().getClassName());
    assertEquals(today.listView.getItemIdAtPosition(1), view.getLongExtra("_id_", -1));

    // Two days back: one record; yesterday: nothing, neither rows nor chart.
    glance.viewPager.setCurrentItem(glance.pagerAdapter.firstPosition - 2, false);
    settle();
    assertEquals(List.of("5h", "Work 5h 100%"), rows(page(glance)));
    glance.viewPager.setCurrentItem(glance.pagerAdapter.firstPosition - 1, false);
    settle();
    assertEquals(List.of(), rows(page(glance)));
    assertEquals(View.GONE, page(glance).taggedView.findViewById(R.id.glance_pie_chart).getVisibility());

    // Paged away, then back with the today action: today's page is built again, on a page view the pager's cleanup pooled.
    glance.viewPager.setCurrentItem(glance.pagerAdapter.firstPosition + 3, false);
    settle();
    // After paging three pages away, the adapter has dropped today's fragment, so the today action
    // must build it again.
    assertNull(glance.pagerAdapter.fragments.get(glance.pagerAdapter.firstPosition));
    shadowOf(glance).clickMenuItem(R.id.action_today);
    settle();
    assertEquals(glance.pagerAdapter.firstPosition, glance.viewPager.getCurrentItem());
    assertEquals(List.of("4h", "Work 3h 75%", "Sport 1h 25%"), rows(page(glance)));
  }

  @Test
  public void modeSpinnerSwitchesToMonthAndIsRemembered() {
    QuickGlanceActivity glance = openGlance(R.id.time);
    Spinner spinner = glance.findViewById(R.id.spinner);
    // With real spinner selection switched on before the test, the choice is reported only at the
    // next layout, so settle() must run before pageType reads 2.
    spinner.setSelection(2);
    settle();
    assertEquals(2, glance.pagerAdapter.pageType);
    assertEquals(glance.pagerAdapter.firstPosition, glance.viewPager.getCurrentItem());
    assertEquals(glance.pagerAdapter.getPageTitle(glance.pagerAdapter.firstPosition), glance.pageIndicator.getText());
    assertTrue(rows(page(glance)).stream().anyMatch(row -> row.startsWith("Sport 1h")));

    // Opened again without a card's screen, the glance starts in month mode.
    QuickGlanceActivity again = Robolectric.buildActivity(QuickGlanceActivity.class).setup().get();
    settle();
    assertEquals(2, again.pagerAdapter.pageType);
  }

  @Test
  public void footerOpensSettingsThatRegroupRows() {
    QuickGlanceActivity glance = openGlance(R.id.time);
    PieChartFragment page = page(glance);
    // Child 0 of the content layout is the footer row. Its drop-down icon opens the settings
    // dialog as a child fragment of the page.
    page.contentLayout.getChildAt(0).findViewById(R.id.glance_drop_down_icon).performClick();
    settle();
    QuickGlanceDialog dialog = (QuickGlanceDialog) page.getChildFragmentManager().findFragmentByTag("quick-glance-settings");
    dialog.displayGroup.check(R.id.quick_glance_by_description);
    dialog.sortGroup.check(R.id.quick_glance_sort_name);
    dialog.sortOrderGroup.check(R.id.quick_glance_ascending);
    dialog.getView().findViewById(R.id.confirm_button).performClick();
    settle();
    List<String> rows = rows(page(glance));
    // The rows are grouped by description and sorted by name ascending. Call and Run, at 1h each,
    // are 25% of 4h, and Write, at 2h, is 50%. Only the last three rows are compared, since the
    // footer comes first.
    assertEquals(List.of("Call 1h 25%", "Run 1h 25%", "Write 2h 50%"), rows.subList(rows.size() - 3, rows.size()));
    assertNull(page.getChildFragmentManager().findFragmentByTag("quick-glance-settings"));
  }

  @Test
  public void pagerKeepsItsPageWhenRecreated() {
    ActivityController<QuickGlanceActivity> controller = glanceFrom(R.id.time);
    int twoDaysBack = controller.get().pagerAdapter.firstPosition - 2;
    controller.get().viewPager.setCurrentItem(twoDaysBack, false);
    settle();
    controller.recreate();
    settle();
    QuickGlanceActivity glance = controller.get();
    assertEquals(twoDaysBack, glance.viewPager.getCurrentItem());
    // The adapter takes back the restored pages instead of adding new ones beside them.
    assertEquals(3, glance.getSupportFragmentManager().getFragments().size());
    assertEquals(List.of("5h", "Work 5h 100%"), rows(page(glance)));
  }
}
