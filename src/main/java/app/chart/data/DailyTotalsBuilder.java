/*
 * Turns a cursor of time records into one StatisticsEntry per day between the normalized start and
 * end days. It reads each row's start time from column 4 and its duration from column 6.
 * fillEntries walks the cursor once, splits any record that runs into later days, closes each day
 * through addEntry and adds zero entries for days with no rows. currentDay and pendingDuration are
 * the shared state: the day being filled and the time gathered for it so far. addEntry also keeps
 * the minimum, maximum, sum and count of non-zero daily totals, which averageDuration reads after
 * the walk.
 */
package app.chart.data;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

public final class DailyTotalsBuilder {
    public final Calendar calendar = Calendar.getInstance();
    public final Cursor cursor;
    /**
     * The day whose total is being gathered; an entry is emitted for it when fillEntries moves
     * past it or finishes.
     */
    public long currentDay;
    public long durationCount;
    public final int durationColumn = 6;
    public final ArrayList entries = new ArrayList<>();
    public final long endMillis;
    public boolean hasData = false;
    /**
     * Both sentinels stay in place if no closed day had non-zero time, even when hasData is true.
     */
    public long maxDuration = Long.MIN_VALUE;
    public long minDuration = Long.MAX_VALUE;
    /**
     * Time collected for currentDay so far; it is reset to 0 whenever a day is closed or left.
     */
    public long pendingDuration;
    public final long startMillis;
    public long sumDuration;
    public final int timeColumn = 4;

    public DailyTotalsBuilder(Cursor records, long startMillis, long endMillis) {
        this.cursor = records;
        // startMillis, endMillis and currentDay go through the same AppPreferences.atTimeOfDay call and calendar, so
        // the day values compare consistently.
        this.startMillis = android.support.v4.media.session.AppPreferences.atTimeOfDay(startMillis, this.calendar, 0, 0, 0, 0);
        this.endMillis = android.support.v4.media.session.AppPreferences.atTimeOfDay(endMillis, this.calendar, 0, 0, 0, 0);
        this.pendingDuration = 0;
        this.currentDay = android.support.v4.media.session.AppPreferences.atTimeOfDay(startMillis, this.calendar, 0, 0, 0, 0);
    }

    /**
     * Integer mean over days with non-zero time only, because zero days never add to the count;
     * e.g. a sum of 5,400,000 ms over 2 days gives 2,700,000. It returns 0 when nothing was
     * counted.
     */
    public final long averageDuration() {
        if (this.hasData) {
            long count = this.durationCount;
            if (0 < count) {
                return this.sumDuration / count;
            }
        }
        return 0;
    }

    // Splits every record over the days it spans and adds zero entries for days without records
    public final void fillEntries() {
        while (this.cursor.moveToNext()) {
            long startTime = this.cursor.getLong(this.timeColumn);
            long startDay = android.support.v4.media.session.AppPreferences.atTimeOfDay(startTime, this.calendar, 0, 0, 0, 0);
            long day = this.currentDay;
            // A row from an earlier day moves currentDay back to that day and drops the time
            // gathered so far without emitting an entry.
            if (startDay < day) {
                this.currentDay = startDay;
                this.pendingDuration = 0;
            } else if (day < startDay) {
                // A day value of 0 means no day has been started yet. Otherwise the finished day
                // is closed, and each day strictly between it and the new row's day gets a zero
                // entry if it lies inside the range.
                if (0 != day) {
                    addEntry();
                    long tmp_currentDay = this.currentDay;
                    while (true) {
                        this.calendar.setTimeInMillis(tmp_currentDay);
                        // Field 5 is Calendar.DATE, so this steps one calendar day by the
                        // calendar's rules rather than adding a fixed 24 hours.
                        this.calendar.add(5, 1);
                        tmp_currentDay = this.calendar.getTimeInMillis();
                        if (tmp_currentDay >= startDay) {
                            break;
                        }
                        this.currentDay = tmp_currentDay;
                        long rangeStart = this.startMillis;
                        long gapDay = this.currentDay;
                        if (rangeStart <= gapDay) {
                            if (gapDay <= this.endMillis) {
                                StatisticsEntry zeroEntry = new StatisticsEntry();
                                zeroEntry.dateMillis = this.currentDay;
                                zeroEntry.timeMillis = 0;
                                this.entries.add(zeroEntry);
                            }
                        }
                    }
                }
                this.currentDay = startDay;
                this.pendingDuration = 0;
            }
            long remainingRecordDuration = this.cursor.getLong(this.durationColumn);
            boolean fillingData = true;
            while (fillingData) {
                // This is recomputed on each pass because startTime and the remaining duration
                // shrink as whole days are split off.
                long recordEndDay = android.support.v4.media.session.AppPreferences.atTimeOfDay(startTime + remainingRecordDuration, this.calendar, 0, 0, 0, 0);
                long currentDayStart = this.currentDay;
                // Example: a row starting 22:00 on day D and lasting 4 h ends on day D+1. So 2 h,
                // up to the next day value, close day D, and startTime moves to that value with 2
                // h left. The next pass adds those 2 h to pending for D+1.
                if (currentDayStart < recordEndDay) {
                    this.calendar.setTimeInMillis(currentDayStart);
                    this.calendar.add(5, 1);
                    long nextDay = this.calendar.getTimeInMillis();
                    long durationToAdd = nextDay - startTime;
                    this.pendingDuration += durationToAdd;
                    addEntry();
                    this.currentDay = nextDay;
                    this.pendingDuration = 0;
                    remainingRecordDuration -= durationToAdd;
                    startTime = nextDay;
                } else {
                    // The rest falls on currentDay and stays pending, so later rows on the same
                    // day add to it.
                    this.pendingDuration += remainingRecordDuration;
                    fillingData = false;
                }
            }
        }
        // The trailing day is closed even without time (no rows, or the last record ended at its
        // start), so it keeps its entry and padding goes on from the day after.
        addEntry();
        long lastRecordDay = this.currentDay;
        // Days after the last one handled, up to and including endMillis, get zero entries.
        if (lastRecordDay < this.endMillis) {
            long fillDay = lastRecordDay;
            while (true) {
                this.calendar.setTimeInMillis(fillDay);
                this.calendar.add(5, 1);
                fillDay = this.calendar.getTimeInMillis();
                if (fillDay <= this.endMillis) {
                    this.currentDay = fillDay;
                    long rangeStart = this.startMillis;
                    long gapDay = this.currentDay;
                    if (rangeStart <= gapDay) {
                        if (gapDay <= this.endMillis) {
                            StatisticsEntry zeroEntry2 = new StatisticsEntry();
                            zeroEntry2.dateMillis = this.currentDay;
                            zeroEntry2.timeMillis = 0;
                            this.entries.add(zeroEntry2);
                        }
                    }
                } else {
                    return;
                }
            }
        }
    }

    public final void addEntry() {
        // Days outside startMillis..endMillis (inclusive) make no entry. Records before the range
        // still advance currentDay, but their time is not counted.
        long rangeStart = this.startMillis;
        long day = this.currentDay;
        if (rangeStart <= day) {
            if (day <= this.endMillis) {
                // hasData becomes true for any closed in-range day, even one with zero time; only
                // non-zero totals feed min, max, sum and count.
                this.hasData = true;
                if (0 != this.pendingDuration) {
                    long min = this.minDuration;
                    long pending = this.pendingDuration;
                    if (min > pending) {
                        this.minDuration = pending;
                    }
                    if (maxDuration < pendingDuration) {
                        this.maxDuration = this.pendingDuration;
                    }
                    this.sumDuration += this.pendingDuration;
                    this.durationCount++;
                }
                StatisticsEntry entry = new StatisticsEntry();
                entry.dateMillis = this.currentDay;
                entry.timeMillis = this.pendingDuration != 0 ? this.pendingDuration : 0;
                this.entries.add(entry);
            }
        }
    }
}
