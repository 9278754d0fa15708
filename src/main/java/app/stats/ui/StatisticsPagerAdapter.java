package app.stats.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HeaderViewListAdapter;

import androidx.core.util.Pools;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import androidx.cursoradapter.widget.CursorAdapter;
import app.backup2.AnimationUtils3;
import app.backup2.TimeRecordUtils;
import app.billing2.WorkDependencyDao;
import app.entry.BarChartFragment;
import app.entry.LineChartTotalsFragment;
import app.entry.LineChartValuesFragment;
import app.entry.PieChartFragment;

import com.rk.meldaro.QuickGlanceActivity;

import java.util.Date;

import app.backup2.Pair;

/**
 * Pager adapter that shows one statistics fragment per period and keeps the saved
 * state of the fragments whose pages were destroyed.
 */
public final class StatisticsPagerAdapter extends FragmentStatePagerAdapter {

    public final       WorkDependencyDao          formatter;
    public final       Context                     context;
    public final       FragmentManager                   fragmentManager;
    /**
     * Upper-cased page titles keyed by position.
     */
    public final       SparseArray                 titleCache;
    /**
     * Selects the range and the fragment class of each page.
     */
    public final       int                         pageType;
    /**
     * This is the number of pages in a pager
     */
    public final       int                         count;
    /**
     * Position of the page whose range shift is 0.
     */
    public final       int                         firstPosition;

    public StatisticsPagerAdapter(
            Context context, FragmentManager fm, int pageType, int count, int firstPosition) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);

        this.fragmentManager = fm;
        this.context = context;
        this.pageType = pageType;
        this.count = count;
        this.firstPosition = firstPosition;
        this.titleCache = new SparseArray();
        this.formatter = AnimationUtils3.newFormatter();
    }

    /**
     * pageType 0, 1 and 2 pick the day, week and month range shifted by shift. Any other pageType
     * returns null.
     */
    public static Pair rangeFor(int pageType, int shift) {
        Pair range = null;
        switch (pageType) {
            case 0:
                range = TimeRecordUtils.getDayRange(shift);
                break;

            case 1:
                range = TimeRecordUtils.getWeekRange(shift);
                break;

            case 2:
                range = TimeRecordUtils.getMonthRange(shift);
                break;
        }
        return range;
    }

    /**
     * Clears the references the page holds to its views, then lets the base class remove its
     * fragment and keep its saved state.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PieChartFragment page = (PieChartFragment) object;
        // View cleanup runs only when the page has a host activity whose monthCache is set.
        // Otherwise only the fragment removal and state saving below happen.
        if (page.hostActivity != null) {
            page.onPageDestroyed();
            Pools.SynchronizedPool cache = ((QuickGlanceActivity) page.hostActivity).monthCache;
            if (cache != null) {
                // Detach the page's view and hand it over to the activity's cache.
                ViewParent p = page.contentView.getParent();
                if (p instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) p;
                    viewGroup.removeView(page.contentView);
                }
                cache.release(page.contentView);
                page.taggedView.setTag(null);
                page.taggedView = null;
                page.cachedData = null;
                page.cachedLabels = null;
                page.cachedValues = null;
                page.listView.setOnItemClickListener(null);
                // The list adapter is expected to be a HeaderViewListAdapter wrapping a
                // FilterableAdapter. Any other adapter makes these casts throw.
                HeaderViewListAdapter hva = (HeaderViewListAdapter) page.listView.getAdapter();
                CursorAdapter lva = (CursorAdapter) hva.getWrappedAdapter();
                lva.swapCursor(null);
                page.listView = null;
            }
        }

        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are computed once per position, upper-cased, and never evicted from the cache.
        String ret = (String) titleCache.get(position);
        if (ret == null) {
            // Example: with firstPosition 10, position 7 gives shift -3, the range three periods
            // before the first page.
            int startEnd = position - firstPosition;
            int pageType = this.pageType;
            Pair range = rangeFor(pageType, startEnd);
            long start = ((Date) range.first).getTime();
            Context context = this.context;
            WorkDependencyDao formatter = this.formatter;
            switch (pageType) {
                case 0:
                    ret = formatter.formatRange(context, start, start,
                            DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_SHOW_WEEKDAY);
                    break;

                case 1:
                    // Only the week title uses the end of the range. Day and month titles format
                    // the start alone.
                    long end = ((Date) range.second).getTime();
                    ret = formatter.formatRange(context, start, end, 0);
                    break;

                case 2:
                    ret = formatter.formatRange(context, start, start,
                            DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_DATE);
                    break;
                default:
                    ret = "#" + position + "#";
                    break;
            }
            ret = ret.toUpperCase();
            titleCache.put(position, ret);
        }
        return ret;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (pageType) {
            case 0:
                fragment = new BarChartFragment();
                break;

            case 1:
                fragment = new LineChartValuesFragment();
                break;

            case 2:
                fragment = new LineChartTotalsFragment();
                break;
        }
        /*
         * Shift of the page's range relative to the page at firstPosition.
         */
        Bundle args = new Bundle();
        // Same shift as in getPageTitle, so the fragment and its title describe the same range.
        args.putInt("shift", position - firstPosition);
        fragment.setArguments(args);

        return fragment;
    }
}
