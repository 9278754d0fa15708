/*
 * Tests time review and the time calculator on four known records: Write (2h) and Call (1h) tagged
 * Work today, Run (1h) tagged Sport today, and Plan (5h) tagged Work two days earlier. Both
 * screens are opened from the hub, filled in through their form fragment and submitted. The result
 * then sits under the same fragment tag, so shown is called again after each submit. CSV output is
 * read back either from the cache file behind the share intent or from the document uri fed back
 * as the picker's result.
 */
package com.rk.meldaro;

import static com.rk.meldaro.HubTest.DAY;
import static com.rk.meldaro.HubTest.HOUR;
import static com.rk.meldaro.HubTest.record;
import static com.rk.meldaro.HubTest.settle;
import static com.rk.meldaro.HubTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import app.backup2.TimeRecordUtils;
import app.entry.BaseEntryFragment;
import app.entry.ExportSummaryFragment;
import app.entry.HourlyRateFragment;
import app.entry.SummaryFragment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Time review (search, results with total, CSV shared or written to a picked document) and the time calculator. */
@RunWith(RobolectricTestRunner.class)
public class TimeReviewTest {

  @Before
  public void ownRecords() throws ReflectiveOperationException {
    // Records are added after the reset, with start times given as offsets from today(). Today's
    // latest record, Run, ends at 6h + 1h = 7h.
    HubTest.resetForTest();
    record("Write", "Work", today() + HOUR, 2 * HOUR);
    record("Call", "Work", today() + 4 * HOUR, HOUR);
    record("Run", "Sport", today() + 6 * HOUR, HOUR);
    record("Plan", "Work", today() - 2 * DAY, 5 * HOUR);
  }

  /** Opens the review or the calculator from the hub's total card. */
  static <T extends FragmentActivity> T open(Class<T> screen, int button) {
    HubActivity hub = HubTest.openHub();
    hub.findViewById(button).performClick();
    // Builds the screen from the intent the hub started, so it gets the same extras that a real
    // click would pass.
    T activity = Robolectric.buildActivity(screen, shadowOf(hub).getNextStartedActivity()).setup().get();
    settle();
    return activity;
  }

  static <T> T shown(FragmentActivity activity, String tag) {
    // Unchecked cast to whatever type the caller assigns. A wrong type fails with
    // ClassCastException at the call site.
    return (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
  }

  /** The CSV that "save as" wrote and offered to share. */
  static String sharedCsv(Activity activity) throws IOException {
    // The chooser wraps the send intent. The last segment of the stream uri names the file under
    // the cache's export folder.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals("text/csv", send.getType());
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    // Decodes the file with the platform's default charset.
    return new String(Files.readAllBytes(new File(activity.getCacheDir(), "export/" + uri.getLastPathSegment()).toPath()));
  }

  @Test
  public void searchShowsMatchesWithTotalAndSharesCsv() throws IOException {
    TimeReviewActivity review = open(TimeReviewActivity.class, R.id.review);
    assertNotNull(shown(review, "smart-search-dialog"));
    BaseEntryFragment form = shown(review, "TimeReviewActivity-FRAGMENT");
    // The day range leaves out Plan from two days ago.
    form.dayTypeButton.performClick();
    form.tagView.setText("Work");
    form.saveButton.performClick();
    settle();

    ExportSummaryFragment result = shown(review, "TimeReviewActivity-FRAGMENT");
    // Write's 2h plus Call's 1h gives 3h for today's Work records.
    assertEquals("3h", result.durationView.getText().toString());
    assertEquals(3, result.listView.getCount());
    shadowOf(review).clickMenuItem(R.id.save_as);
    settle();
    String csv = sharedCsv(review);
    // Splitting on "Work"," and subtracting one counts how often it occurs: two record rows.
    assertEquals(2, csv.split("\"Work\",\"").length - 1);
    assertTrue(csv, csv.contains("\"Tag\",\"Work\"") && csv.contains("\"> 3 h\""));

    // Back to the form, with a wildcard description.
    review.onBackPressed();
    settle();
    form = shown(review, "TimeReviewActivity-FRAGMENT");
    // Among today's records, W* matches only Write, so the total is 2h.
    form.descrView.setText("W*");
    form.tagView.setText("");
    form.saveButton.performClick();
    settle();
    result = shown(review, "TimeReviewActivity-FRAGMENT");
    assertEquals("2h", result.durationView.getText().toString());
  }

  @Test
  public void emptySearchShowsZeroAndExportsOnlyTheCriteria() throws IOException {
    TimeReviewActivity review = open(TimeReviewActivity.class, R.id.review);
    BaseEntryFragment form = shown(review, "TimeReviewActivity-FRAGMENT");
    form.descrView.setText("Nothing");
    form.saveButton.performClick();
    settle();
    ExportSummaryFragment result = shown(review, "TimeReviewActivity-FRAGMENT");
    // No record matches the description, so the total is 0m.
    assertEquals("0m", result.durationView.getText().toString());
    assertEquals(1, result.listView.getCount());

    shadowOf(review).clickMenuItem(R.id.create_document);
    // create_document asks for a file to write to. The test answers with a file uri in the cache
    // as the picker's result.
    ShadowActivity.IntentForResult pick = shadowOf(review).getNextStartedActivityForResult();
    assertEquals(Intent.ACTION_CREATE_DOCUMENT, pick.intent.getAction());
    assertEquals(result.buildCsvFileName(), pick.intent.getStringExtra(Intent.EXTRA_TITLE));
    File picked = new File(review.getCacheDir(), "picked.csv");
    shadowOf(review).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
    settle();
    String csv = new String(Files.readAllBytes(picked.toPath()));
    assertTrue(csv, csv.startsWith("\"Search criteria\""));
    assertTrue(csv, csv.contains("\"Description\",\"Nothing\"") && csv.contains("\"> 0 m\""));

    // The form remembers the last search.
    form = shown(open(TimeReviewActivity.class, R.id.review), "TimeReviewActivity-FRAGMENT");
    assertEquals("Nothing", form.descrView.getText().toString());
  }

  @Test
  public void rangeStepsAndTotalCardPrefillsTheSpan() {
    TimeReviewActivity review = open(TimeReviewActivity.class, R.id.total);
    BaseEntryFragment form = shown(review, "TimeReviewActivity-FRAGMENT");
    // Opened from the total card, the range covers all records: from Plan's start two days back to
    // Run's end at 7h today.
    assertEquals(today() - 2 * DAY, form.startFragment.date.getTime());
    assertEquals(today() + 7 * HOUR, form.endFragment.date.getTime());

    form.dayTypeButton.performClick();
    form.prevButton.performClick();
    // Stepping back from the day range gives the range of the day before; the month range stepped
    // forward gives the next month.
    assertEquals(TimeRecordUtils.getDayRange(-1).first, form.startFragment.date);
    assertEquals(TimeRecordUtils.getDayRange(-1).second, form.endFragment.date);
    form.monthTypeButton.performClick();
    form.nextButton.performClick();
    assertEquals(TimeRecordUtils.getMonthRange(1).first, form.startFragment.date);
    // dateType is 3 with the month range here. The 0 below marks a custom range.
    assertEquals(3, form.dateType);

    // An edited time makes a custom range, stepped by its own length.
    form.dayTypeButton.performClick();
    form.startFragment.setTimeOfDay(10, 0);
    assertEquals(0, form.dateType);
    form.prevButton.performClick();
    // Setting the start to 10:00 in the day range leaves a 14h span to the day's end at 24h. prev
    // shifts both ends back by 14h, so the new end is the old start.
    assertEquals(today() + 10 * HOUR - 14 * HOUR, form.startFragment.date.getTime());
    assertEquals(today() + 10 * HOUR, form.endFragment.date.getTime());
  }

  @Test
  public void calculatorNeedsARateThenShowsDurationAndAmount() throws IOException {
    TimeCalculatorActivity calc = open(TimeCalculatorActivity.class, R.id.calculator);
    HourlyRateFragment form = shown(calc, "TimeCalculatorActivity-FRAGMENT");
    form.dayTypeButton.performClick();
    form.tagView.setText("Sport");
    form.saveButton.performClick();
    settle();
    // Without a rate the screen shows the rate error toast and stays on the form.
    assertEquals(calc.getString(R.string.hourly_rate_field_error), ShadowToast.getTextOfLatestToast());
    assertTrue(shown(calc, "TimeCalculatorActivity-FRAGMENT") instanceof HourlyRateFragment);

    form.rateField.setText("30");
    form.saveButton.performClick();
    settle();
    SummaryFragment result = shown(calc, "TimeCalculatorActivity-FRAGMENT");
    // Sport's single hour today at a rate of 30 gives 1h and 30.00.
    assertEquals("1h", result.durationView2.getText().toString());
    assertEquals("30.00", result.amountView.getText().toString());
    shadowOf(calc).clickMenuItem(R.id.save_as);
    settle();
    String csv = sharedCsv(calc);
    // The CSV begins with the Run record's description and tag.
    assertTrue(csv, csv.startsWith("\"Run\",\"Sport\","));
    assertTrue(csv, csv.contains("\"Hourly rate\",\"30\"") && csv.contains("\"> 30.00\""));
  }
}
