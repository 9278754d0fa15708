/*
 * Supplies a ViewPager with one chart fragment per time period. A page's period is its position's
 * offset from firstPosition, counted in days, weeks or months according to pageType.
 * instantiateItem and destroyItem queue their adds and removes on one shared FragmentTransaction,
 * which finishUpdate commits, so the pager's startUpdate, instantiate or destroy, then
 * finishUpdate call order matters. fragments and savedStates are both indexed by position: a
 * destroyed page leaves its saved state for instantiateItem to restore, and saveState and
 * restoreState carry both lists in a Bundle. Titles are formatted from each page's date range on
 * first request and cached by position.
 */
package app.stats.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HeaderViewListAdapter;

import androidx.core.util.Pools;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import app.backup2.AnimationUtils3;
import app.backup2.TimeRecordUtils;
import app.billing2.WorkDependencyDao;
import app.entry.BarChartFragment;
import app.entry.LineChartTotalsFragment;
import app.entry.LineChartValuesFragment;
import app.entry.PieChartFragment;

import com.rk.meldaro.QuickGlanceActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import app.backup2.Pair;

/**
 * Pager adapter that shows one statistics fragment per period and keeps the saved
 * state of the fragments whose pages were destroyed.
 */
public final class StatisticsPagerAdapter extends PagerAdapter {

    /**
     * Fragments created for each position; {@code null} where the page was destroyed.
     */
    public final       ArrayList<Fragment> fragments        = new ArrayList<Fragment>();
    /**
     * Built once in the constructor; getPageTitle uses it to format date ranges.
     */
    public final       WorkDependencyDao          formatter;
    public final       Context                     context;
    public final       FragmentManager                   fragmentManager;
    /**
     * Saved state of each destroyed page, by position. A null entry means no state was kept.
     */
    public final       ArrayList<Fragment.SavedState> savedStates     = new ArrayList<Fragment.SavedState>();
    /**
     * Title strings by position, filled by getPageTitle and never cleared, so each title stays
     * fixed for the adapter's life.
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
    /**
     * Shared by instantiateItem and destroyItem during one pager update; finishUpdate commits it
     * and sets it back to null.
     */
    public             FragmentTransaction      currentTransaction = null;
    /**
     * The fragment that setPrimaryItem last marked as shown, with its menu and user-visible hint
     * on.
     */
    public             Fragment                curFragment        = null;
    /**
     * Set while the pending transaction is being committed.
     */
    public             boolean                     inTransaction;

    public StatisticsPagerAdapter(
            Context context, FragmentManager fm, int pageType, int count, int firstPosition) {

        this.fragmentManager = fm;
        this.context = context;
        this.pageType = pageType;
        this.count = count;
        // Example: with count 100 and firstPosition 99, position 97 shows the period two steps
        // before the page at 99.
        this.firstPosition = firstPosition;
        this.titleCache = new SparseArray();
        this.formatter = AnimationUtils3.newFormatter();
    }

    /**
     * Returns the period for the shift: pageType 0 gives a day, 1 a week and 2 a month. Any other
     * pageType returns null.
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
     * Clears the references the page holds to its views, then removes its fragment
     * and keeps its saved state.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        PieChartFragment page = (PieChartFragment) object;
        // View cleanup runs only while the page still has a host activity.
        if (page.hostActivity != null) {
            page.onPageDestroyed();
            // References are dropped only when the activity has a monthCache pool; otherwise the
            // page keeps them.
            Pools.SynchronizedPool cache = ((QuickGlanceActivity) page.hostActivity).monthCache;
            if (cache != null) {
                // Detach the page's view and hand it over to the activity's cache.
                ViewParent p = page.contentView.getParent();
                if (p instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) p;
                    viewGroup.removeView(page.contentView);
                }
                // The view is detached before release, because a view that still has a parent
                // cannot be added to another one when reused.
                cache.release(page.contentView);
                page.taggedView.setTag(null);
                page.taggedView = null;
                page.cachedData = null;
                page.cachedLabels = null;
                page.cachedValues = null;
                page.listView.setOnItemClickListener(null);
                // The list adapter is expected to be a HeaderViewListAdapter wrapping a
                // CursorAdapter. Any other adapter makes these casts throw.
                HeaderViewListAdapter hva = (HeaderViewListAdapter) page.listView.getAdapter();
                CursorAdapter lva = (CursorAdapter) hva.getWrappedAdapter();
                // swapCursor(null) takes the cursor out of the adapter without closing it.
                lva.swapCursor(null);
                page.listView = null;
            }
        }

        // Removal bookkeeping runs for every page, whether or not view cleanup ran above.
        Fragment fragment = (Fragment) object;
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Pads with nulls so that set(position) is in range. For example, size 2 and position 4
        // add three nulls.
        while (savedStates.size() <= position) {
            savedStates.add(null);
        }

        //save state if needed
        Fragment.SavedState savedState = null;
        // State is kept only when isAdded() is true. Otherwise null is stored, so the page is rebuilt
        // without state.
        if (fragment.isAdded()) {
            savedState = fragmentManager.saveFragmentInstanceState(fragment);
        }
        // A state stored here is handed to the new fragment when instantiateItem builds this
        // position again.
        savedStates.set(position, savedState);
        // Clearing the slot makes instantiateItem create a new fragment for this position next
        // time.
        fragments.set(position, null);

        // The removal is only queued here; finishUpdate commits it.
        currentTransaction.remove(fragment);
        // Drops the primary reference so that setPrimaryItem does not later toggle a removed
        // fragment.
        if (fragment.equals(curFragment)) {
            curFragment = null;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // While inTransaction is set, a nested call skips the commit, and the pending
            // transaction is dropped without being committed.
            if (!inTransaction) {
                // commitNow runs the queued adds and removes before returning, so new fragments
                // have their views when the pager next matches views to pages. Allowing state loss
                // avoids the exception thrown after the activity has saved its state.
                final FragmentTransaction ft = currentTransaction;
                try {
                    inTransaction = true;
                    // Commit now, allowing state loss.
                    ft.commitNowAllowingStateLoss();
                } finally {
                    // Reset in finally, so a failed commit does not block later commits.
                    inTransaction = false;
                }
            }
            currentTransaction = null;
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String ret = (String) titleCache.get(position);
        if (ret == null) {
            // Example: firstPosition 10 and position 8 give a shift of -2, the day, week or month
            // two periods before that page.
            int startEnd = position - firstPosition;
            int pageType = this.pageType;
            Pair range = rangeFor(pageType, startEnd);
            long start = ((Date) range.first).getTime();
            Context context = this.context;
            WorkDependencyDao formatter = this.formatter;
            // Day titles show the weekday and date of the start, week titles the range from start
            // to end, and month titles the month without a day.
            switch (pageType) {
                case 0:
                    ret = formatter.formatRange(context, start, start,
                            DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_SHOW_WEEKDAY);
                    break;

                case 1:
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
            // Upper-cased once and cached, so later calls for this position skip formatting.
            ret = ret.toUpperCase();
            titleCache.put(position, ret);
        }
        return ret;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fragment still held for this position is reused as is, with no transaction.
        if (fragments.size() > position) {
            Fragment fragment = fragments.get(position);
            if (fragment != null) {
                return fragment;
            }
        }
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        Fragment fragment = null;
        // pageType 0, 1 and 2 pick the bar chart, line-values and line-totals fragments, matching
        // the day, week and month ranges in rangeFor.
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
        // Example: firstPosition 5 and position 7 give a shift of 2.
        args.putInt("shift", position - firstPosition);
        fragment.setArguments(args);

        // Restores the state that destroyItem kept when this position was last removed.
        if (savedStates.size() > position) {
            Fragment.SavedState fss = savedStates.get(position);
            if (fss != null) {
                fragment.setInitialSavedState(fss);
            }
        }
        while (fragments.size() <= position) {
            fragments.add(null);
        }
        // New pages start with menu and hint off; setPrimaryItem turns them on for the page in
        // view.
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        fragments.set(position, fragment);
        // Added to the pager's container without a tag; finishUpdate commits the add.
        currentTransaction.add(
                container.getId(),
                fragment,
                null
        );

        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is a fragment, so a view belongs to the page whose fragment has it as
        // its root view.
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void restoreState(Parcelable savedState, ClassLoader loader) {
        if (savedState != null) {
            // Reads the Bundle written by saveState: a "states" array plus one "f<index>" entry
            // per fragment that was added.
            Bundle cs = (Bundle) savedState;
            // The class loader is set before reading parcelables so that Fragment.SavedState
            // entries can be unmarshalled.
            cs.setClassLoader(loader);
            Parcelable[] states = cs.getParcelableArray("states");
            // Both lists are rebuilt from scratch, so nothing from before the restore stays.
            savedStates.clear();
            fragments.clear();
            if (states != null) {
                for (int i = 0; i < states.length; i++) {
                    savedStates.add((Fragment.SavedState) states[i]);
                }
            }
            Iterator<String> keys = cs.keySet().iterator();
            while (keys.hasNext()) {
                String key = keys.next();
                // A key such as "f3" maps to index 3; other keys, such as "states", are skipped.
                if (key.startsWith("f")) {
                    int index = Integer.parseInt(key.substring(1));
                    final FragmentManager fm = fragmentManager;
                    String who = cs.getString(key);
                    Fragment fragment;
                    if (who == null) {
                        fragment = null;
                    } else {
                        // getFragment throws if the id is not found, so restoring never
                        // goes on with a missing fragment.
                        fragment = fm.getFragment(cs, key);
                    }
                    if (fragment != null) {
                        while (fragments.size() <= index) {
                            fragments.add(null);
                        }
                        // Restored fragments start with their menu hidden, as in instantiateItem,
                        // until setPrimaryItem picks one.
                        fragment.setMenuVisibility(false);
                        fragments.set(index, fragment);
                    } else {
                        Log.w("FragmentStatePagerAdapt", "Bad fragment at key " + key);
                    }
                }
            }
        }
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;
        // state stays null when there are no saved states and no added fragments.
        if (savedStates.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] fss = new Fragment.SavedState[savedStates.size()];
            savedStates.toArray(fss);
            state.putParcelableArray("states", fss);
        }
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            // putFragment works only for fragments attached to the manager, so fragments that are
            // not added are skipped.
            if (fragment != null && fragment.isAdded()) {

                if (state == null) {
                    state = new Bundle();
                }
                // The "f" prefix and index match the keys that restoreState parses.
                String key = "f" + i;
                fragmentManager.putFragment(state, key, fragment);
            }
        }
        return state;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Changing the primary page hides the old fragment's menu and hint and shows the new
        // one's. Repeated calls for the same page change nothing.
        if (fragment != curFragment) {
            if (curFragment != null) {
                curFragment.setMenuVisibility(false);
                curFragment.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            curFragment = fragment;
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added under container.getId(), so a container without an id (View.NO_ID,
        // -1) fails here before any transaction.
        if (container.getId() == -1) {
            throw new IllegalStateException(
                    "ViewPager with adapter " + this + " requires a view id");
        }
    }
}
