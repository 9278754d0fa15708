/*
 * Builds four saved chart definitions from the entries with the most recorded time, running behind
 * the progress dialog of its base class. doInBackground tries a month query, then a year query,
 * then a second query over another content URI in both ranges, and picks the first list with
 * enough entries. It turns that list into one pie chart plus line, bar and line charts for its
 * first, second and third entries. Each definition is written through StatisticsQuery.save, and
 * the returned EntryState tells handleResult whether to broadcast a change or show a toast.
 */
package app.backup;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.backup2.Pair;
import app.backup2.TimeRecordUtils;
import app.palette.ChartPalette;
import app.statistics.StatisticsContract;
import statistics.StatisticsQuery;
import app.meldaro.db.TimeRecordContract;

import com.rk.meldaro.R;
import com.rk.meldaro.data.statistics.StatisticsPeriod;
import com.rk.meldaro.data.statistics.StatisticsType;
import com.rk.meldaro.util.statistics.DataCriteria;
import com.rk.meldaro.util.statistics.DateCriteria;
import com.rk.meldaro.util.statistics.StatsCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

public final class StatisticsTask extends RetainedProgressDialogTask {

    public StatisticsTask(Context context, int titleRes, int messageRes) {
        super(context, titleRes, messageRes);
    }

    /**
     * Returns at most three pairs of (title, colour). Each colour is the sentinel -2236963, which
     * later makes the chart code draw a colour from ChartPalette instead.
     */
    public static ArrayList queryTopTags(Context context, long startMillis) {
        // Rows arrive ordered by summed duration, ties broken by latest activity, so the first
        // rows read are the top ones; the loop stops once three pairs are collected.
        ArrayList tops = new ArrayList();
        ContentResolver resolver = context.getContentResolver();
        // The month or year start becomes a date string in the storage format and is bound as the
        // lower limit on e_date.
        String startDate = TimeRecordUtils.getStorageDateFormat().format(new Date(startMillis));
        String[] args = new String[]{startDate};
        String sorting = "as_duration_sum DESC, as_last_activity DESC";
        Cursor cursor = resolver.query(TimeRecordContract.DESCRIPTIONS_SUMS_URI,
                null, "e_date >= ?",
                args, sorting
        );
        while (cursor.moveToNext()) {
            // Only column 0 is read, as the title.
            String tag = cursor.getString(0);
            tops.add(new Pair(tag, Integer.valueOf(-2236963)));
            if (tops.size() == 3)
                break;
        }
        cursor.close();
        return tops;
    }

    /**
     * Same sort and date filter as queryTopTags, but over ALL_TAGS_DURATION_SUMS_URI; each pair
     * takes its title from column 1 and the colour stored in column 3, so charts built from it
     * keep those colours unless a stored colour equals the sentinel.
     */
    public static ArrayList queryTopDescriptions(Context context, long startMillis) {
        ArrayList tops = new ArrayList();

        ContentResolver resolver = context.getContentResolver();
        String startDate = TimeRecordUtils.getStorageDateFormat().format(new Date(startMillis));
        String[] args = new String[]{startDate};
        String sorting = "as_duration_sum DESC, as_last_activity DESC";
        Cursor cursor = resolver.query(TimeRecordContract.ALL_TAGS_DURATION_SUMS_URI,
                null, "e_date >= ?",
                args, sorting
        );
        while (cursor.moveToNext()) {
            String description = cursor.getString(1);
            int color = cursor.getInt(3);
            tops.add(new Pair(description, Integer.valueOf(color)));
            if (tops.size() == 3)
                break;
        }
        cursor.close();
        return tops;
    }

    @Override
    public final void handleResult(Object result) {
        // A null result or a missing activity skips both outcomes.
        EntryState entry = (EntryState) result;
        FragmentActivity activity = (FragmentActivity) context;
        if ((activity != null) && (entry != null)) {
            // 1: statistics were stored, 2: there was not enough data
            switch (entry.status) {
                case 1:
                    // notifyChange alerts any ContentObserver registered on MANUAL_NOTIFY_URI so
                    // it can react to the newly saved charts.
                    activity.getContentResolver().notifyChange(StatisticsContract.MANUAL_NOTIFY_URI, null);
                    break;
                case 2:
                    Toast.makeText(activity, R.string.toast_no_tagged_data, Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    @Override
    public final Object doInBackground(Object[] args) {
        Context context = this.context;

        ArrayList topTags = null;
        ArrayList updatedDescriptions = null;
        ArrayList updatedTags = null;

        DateCriteria dateCriteria = new DateCriteria();
        // period starts as the current month and is switched to the current year only when a
        // year-range list is chosen below; it later fixes the range of every chart.
        StatisticsPeriod period = StatisticsPeriod.CURRENT_MONTH;

        dateCriteria.setPeriod(period);
        // getStartEnd().first is the start of the period; its epoch milliseconds feed the query's
        // date filter.
        long millis = ((Date) dateCriteria.getStartEnd().first).getTime();
        ArrayList topDescriptions = queryTopDescriptions(context, millis);

        // Widen the range to the current year, then try the other grouping, until three entries are found
        if (topDescriptions.size() < 3) {
            dateCriteria.setPeriod(StatisticsPeriod.CURRENT_YEAR);
            millis = ((Date) dateCriteria.getStartEnd().first).getTime();
            updatedDescriptions = queryTopDescriptions(context, millis);

            if (updatedDescriptions.size() < 3) {
                // Back to the month range for the other query, so both groupings are tried
                // month-first.
                dateCriteria.setPeriod(period);
                millis = ((Date) dateCriteria.getStartEnd().first).getTime();
                topTags = queryTopTags(context, millis);

                if (topTags.size() < 3) {
                    dateCriteria.setPeriod(StatisticsPeriod.CURRENT_YEAR);
                    millis = ((Date) dateCriteria.getStartEnd().first).getTime();
                    updatedTags = queryTopTags(context, millis);
                }
            }
        }

        Pair top1 = null;
        Pair top2 = null;
        Pair top3 = null;
        boolean isDescription = true;

        // pairs keeps the whole chosen list for the pie chart, while top1 to top3 feed the three
        // single-series charts.
        EntryState entryState;ArrayList pairs=null;

        // Preference order: three entries by month, then by year, then two description entries by
        // month or year, then three tag entries by month or year. For example, 2 description rows
        // this month but 3 this year take the second branch and switch period to the year; 1 and 1
        // with 3 tag rows this month take the fifth branch with isDescription false.
        if (3 <= topDescriptions.size()) {
            pairs = topDescriptions;
            top1 = (Pair) pairs.get(0);
            top2 = (Pair) pairs.get(1);
            top3 = (Pair) pairs.get(2);
            isDescription = true;
        } else if (3 <= updatedDescriptions.size()) {
            pairs = updatedDescriptions;
            top1 = (Pair) pairs.get(0);
            top2 = (Pair) pairs.get(1);
            top3 = (Pair) pairs.get(2);
            period = StatisticsPeriod.CURRENT_YEAR;
            isDescription = true;
        } else if (2 <= topDescriptions.size()) {
            pairs = topDescriptions;
            top1 = (Pair) pairs.get(0);
            top2 = (Pair) pairs.get(1);
            // With only two entries, the third chart reuses the second entry, and the pie chart
            // gets two slices.
            top3 = (Pair) topDescriptions.get(1);
            isDescription = true;
        } else if (2 <= updatedDescriptions.size()) {
            pairs = updatedDescriptions;
            top1 = (Pair) pairs.get(0);
            top2 = (Pair) pairs.get(1);
            top3 = (Pair) pairs.get(1);
            period = StatisticsPeriod.CURRENT_YEAR;
            isDescription = true;
        } else if (3 <= topTags.size()) {
            pairs = topTags;
            top1 = (Pair) pairs.get(0);
            top2 = (Pair) pairs.get(1);
            top3 = (Pair) pairs.get(2);
            isDescription = false;
        } else if (3 <= updatedTags.size()) {
            pairs = updatedTags;
            top1 = (Pair) pairs.get(0);
            top2 = (Pair) pairs.get(1);
            top3 = (Pair) pairs.get(2);
            period = StatisticsPeriod.CURRENT_YEAR;
            isDescription = false;
        } else {
            // Status 2 ends the task before anything is saved, so handleResult shows the
            // not-enough-data toast.
            return new EntryState(2);
        }

        // The fallback queries may have left dateCriteria on another range, so it is reset to the
        // chosen list's period before all charts share this one object.
        dateCriteria.setPeriod(period);

        ArrayList stats = new ArrayList();

        StatsCriteria pieChartCriteria = new StatsCriteria();
        pieChartCriteria.setDateCriteria(dateCriteria);

        String nameComposite = null;
        {
            ArrayList dataList = new ArrayList();
            {   ChartPalette colorPicker = new ChartPalette();
                for (Object info : pairs) {
                    DataCriteria dataCriteria = new DataCriteria();
                    Pair pair = (Pair) info;
                    String title = (String) pair.first;
                    // The title goes to setTag for lists from queryTopDescriptions and to
                    // setDescription for lists from queryTopTags.
                    if (isDescription) {
                        dataCriteria.setTag(title);
                    } else {
                        dataCriteria.setDescription(title);
                    }
                    // A sentinel colour is swapped for the next palette colour; any other value is
                    // kept.
                    int color = -2236963 != ((Integer) pair.second).intValue()
                            ? ((Integer) pair.second).intValue() :
                            colorPicker.nextColor();

                    dataCriteria.setColor(color);
                    dataList.add(dataCriteria);

                    // Titles are joined with a slash between spaces, so Work, Gym and Read name
                    // the pie chart Work / Gym / Read.
                    if (null == nameComposite)
                        nameComposite = (String) pair.first;
                    else
                        nameComposite += " / " + (String) pair.first;
                }
            }
            pieChartCriteria.setDataCriteria(dataList);
            pieChartCriteria.setName(nameComposite);
            pieChartCriteria.setType(StatisticsType.PIE_CHART);
            // stats order is pie, daily-totals line, daily-values bar, daily-values line, and they
            // are saved in that order.
            stats.add(pieChartCriteria);
        }

        {
            StatsCriteria lineChartCriteria = new StatsCriteria();
            lineChartCriteria.setDateCriteria(dateCriteria);

            nameComposite = null;
            int color = 0;
            DataCriteria dataCriteria = null;

            {   ChartPalette colorPicker = new ChartPalette();
                // The singleton loop runs once, so nameComposite ends up as top1's title alone.
                for (Object info : Collections.singletonList(top1)) {
                    dataCriteria = new DataCriteria();
                    Pair pair = (Pair) info;
                    String title = (String) pair.first;
                    if (isDescription) {
                        dataCriteria.setTag(title);
                    } else {
                        dataCriteria.setDescription(title);
                    }
                    color = -2236963 != ((Integer) pair.second).intValue()
                            ? ((Integer) pair.second).intValue() :
                            colorPicker.nextColor();

                    dataCriteria.setColor(color);

                    if (null == nameComposite)
                        nameComposite = (String) pair.first;
                    else
                        nameComposite += " / " + (String) pair.first;
                }
            }
            // The chart holds exactly one series, and its own colour is copied from that series
            // two lines below.
            lineChartCriteria.setDataCriteria(Arrays.asList(new DataCriteria[]{dataCriteria}));
            lineChartCriteria.setName(nameComposite);
            lineChartCriteria.setType(StatisticsType.LINE_CHART_DAILY_TOTALS);
            lineChartCriteria.setColor(dataCriteria.getColor());
            stats.add(lineChartCriteria);
        }

        {
            StatsCriteria barChartCriteria = new StatsCriteria();
            barChartCriteria.setDateCriteria(dateCriteria);

            nameComposite = null;
            int color = 0;
            DataCriteria dataCriteria = null;

            {   ChartPalette colorPicker = new ChartPalette();
                // Same single-series build as above, for top2 as a bar chart of daily values.
                for (Object info : Collections.singletonList(top2)) {
                    dataCriteria = new DataCriteria();
                    Pair pair = (Pair) info;
                    String title = (String) pair.first;
                    if (isDescription) {
                        dataCriteria.setTag(title);
                    } else {
                        dataCriteria.setDescription(title);
                    }
                    color = -2236963 != ((Integer) pair.second).intValue()
                            ? ((Integer) pair.second).intValue() :
                            colorPicker.nextColor();

                    dataCriteria.setColor(color);

                    if (null == nameComposite)
                        nameComposite = (String) pair.first;
                    else
                        nameComposite += " / " + (String) pair.first;
                }
            }
            barChartCriteria.setDataCriteria(Arrays.asList(new DataCriteria[]{dataCriteria}));
            barChartCriteria.setName(nameComposite);
            barChartCriteria.setType(StatisticsType.BAR_CHART_DAILY_VALUES);
            barChartCriteria.setColor(dataCriteria.getColor());
            stats.add(barChartCriteria);
        }

        {
            StatsCriteria lineChartCriteria = new StatsCriteria();
            lineChartCriteria.setDateCriteria(dateCriteria);

            nameComposite = null;
            int color = 0;
            DataCriteria dataCriteria = null;

            {   ChartPalette colorPicker = new ChartPalette();
                // Same single-series build for top3, drawn as a daily-values line chart.
                for (Object info : Collections.singletonList(top3)) {
                    dataCriteria = new DataCriteria();
                    Pair pair = (Pair) info;
                    String title = (String) pair.first;
                    if (isDescription) {
                        dataCriteria.setTag(title);
                    } else {
                        dataCriteria.setDescription(title);
                    }
                    color = -2236963 != ((Integer) pair.second).intValue()
                            ? ((Integer) pair.second).intValue() :
                            colorPicker.nextColor();

                    dataCriteria.setColor(color);

                    if (null == nameComposite)
                        nameComposite = (String) pair.first;
                    else
                        nameComposite += " / " + (String) pair.first;
                }
            }
            lineChartCriteria.setDataCriteria(Arrays.asList(new DataCriteria[]{dataCriteria}));
            lineChartCriteria.setName(nameComposite);
            lineChartCriteria.setType(StatisticsType.LINE_CHART_DAILY_VALUES);
            lineChartCriteria.setColor(dataCriteria.getColor());
            stats.add(lineChartCriteria);
        }


        if (!stats.isEmpty()) {
            ContentResolver resolver = context.getContentResolver();
            for (Object stat : stats) {
                // Each criteria is written through the resolver one by one; status 1 then makes
                // handleResult send the change notification.
                StatisticsQuery.save((StatsCriteria) stat, resolver);
            }

            entryState = new EntryState(1);
        } else {
            entryState = new EntryState(2);
        }
        return entryState;
    }

}
