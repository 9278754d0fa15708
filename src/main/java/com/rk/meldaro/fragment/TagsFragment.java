/*
 * Lists tags with their summed recorded durations, and supports search filtering, a sort toggle,
 * expandable descriptions and scrolling to a tag that was just added or edited. Two loaders read
 * the same per-tag sums URI. Loader 1 gives the largest and total durations, which go to the
 * adapter through setTotal. Loader 2 gives the filtered, sorted rows that fill the list, and query
 * text and the sort preference restart it. A scroll to a saved tag runs in stages:
 * onActivityResult stores the name, onLoadFinished finds its list position and starts a smooth
 * scroll, and onScroll posts a delayed runnable once that position is visible.
 */
package com.rk.meldaro.fragment;

import app.loaders.QueryLoader;

import util.StringUtils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.session.AppPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.gms.internal.play_billing.ScrollToTagRunnable;
import com.rk.meldaro.R;
import com.rk.meldaro.TagAddEditActivity;
import com.rk.meldaro.util.SparseBooleanArrayParcelable;
import com.rk.meldaro.util.Tag;
import com.rk.meldaro.widget.RecordCursorAdapter;
import com.rk.meldaro.widget.RecordViewHolder;
import com.rk.meldaro.widget.XListView;

import app.billing2.MenuHolder;
import app.entry.TagActionListener;
import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;
import app.backup2.TimeRecordRepository;

import java.lang.ref.WeakReference;

import listeners.MenuItemClickListener;

import androidx.cursoradapter.widget.CursorAdapter;


/**
 * Acts as its own loader callback, row click handler, scroll listener and search listener, so all
 * shared state lives in the fields below.
 */
public class TagsFragment extends Fragment
        implements
            LoaderManager.LoaderCallbacks,
            OnClickListener,
            OnScrollListener,
        SearchView.OnQueryTextListener,
        SearchView.OnCloseListener {
    /**
     * Loader for the filtered, sorted rows shown in the list; it is restarted on each query
     * change, search close and sort toggle.
     */
    private static final int TAGS_CONTEXT_LOADER = 2;
    /**
     * Loader for the unfiltered sums from which maxDuration and totalDuration are computed;
     * onViewCreated starts it before the tags loader.
     */
    private static final int TAGS_SUMS_CONTEXT_LOADER = 1;
    private final static int REQUEST_CODE_ADD = 100;
    private final static int REQUEST_CODE_ADD_FROM = 101;
    private RecordCursorAdapter adapter;
    /**
     * The delay in milliseconds before the found view is handled after a scroll.
     */
    private final static int WAIT_TIME_BEFORE_SCROLL_TO = 100;
    /**
     * Cursor of the sums loader, held by the fragment rather than the adapter; it is closed when a
     * different cursor replaces it or the loader resets.
     */
    private Cursor cursor;
    private Handler handler;
    private AnimatorSet contentAnimator;
    private XListView listView;
    private ProgressBar progressBar;
    private SearchView searchView;
    private TextView emptyView;
    /**
     * The text for filtering.
     */
    private String searchQuery;
    /**
     * Largest per-tag sum and the sum of all of them; both are saved in the instance state, and
     * both being zero is read in onCreateLoader as "no totals yet".
     */
    private long maxDuration;
    private long totalDuration;
    /**
     * Tag name the list is currently smooth-scrolling to; onScroll clears it once the row is
     * found.
     */
    private String scrollTargetTag;
    /**
     * Tag name returned by the add/edit screen, waiting for the next tags load to locate its row.
     */
    private String pendingScrollTag;
    /**
     * Starts true, so setContentVisible(true, ...) returns at once unless the sums loader has
     * hidden the content first.
     */
    private boolean contentVisible = true;
    /**
     * List position being scrolled to, where -100 means none; -100 and the -1 of a tag not found
     * never fall inside the visible range, because visible positions are not negative.
     */
    private int pendingScrollPosition = -100;

    /**
     * Finds the {@link View view} with the given <code>tagName</code>.
     *
     * @param v The parent view.
     * @param tagName The tag.
     * @return The {@link View view} found or null.
     */
    public static final View findTagView(ListView v, String tagName) {
        if (null == v)
            return null;
        // Only attached children are searched, so a tag scrolled out of view gives null; e.g.
        // visible positions 4..9 check child indexes 0..5, and rows without a RecordViewHolder
        // tag, such as the header, are skipped.
        int firstVisiblePosition = v.getFirstVisiblePosition();
        int lastVisiblePosition = v.getLastVisiblePosition();
        for (int pos = 0; pos <= lastVisiblePosition - firstVisiblePosition; pos++) {
            View vPos = v.getChildAt(pos);
            if (null != vPos) {
                if (vPos.getTag() instanceof RecordViewHolder){
                    RecordViewHolder holderPos = (RecordViewHolder) vPos.getTag();
                    if (TextUtils.equals(holderPos.title, tagName)) {
                        return vPos;
                    }
                }
            }
        }
        return null;
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the tags menu never appears.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tags, menu);
        
        Context actContext = getActivity();
        SharedPreferences prefs = AppPreferences.config(actContext);
        // Sort value defaults to 2; value 1 gets the total-duration icon and title and any other
        // value the alphabetic ones, matching the toggle in onOptionsItemSelected.
        int sorting = prefs.getInt("tag-list-sorting", 2);
        MenuItem sortContextItem = menu.findItem(R.id.sort_attach);
        int resOrderTitleId = -1;
        if (1 == sorting) {
            sortContextItem.setIcon(R.drawable.ic_menu_sort_eight);
            resOrderTitleId = R.string.sort_shell_sort_total_duration;
        } else {
            sortContextItem.setIcon(R.drawable.ic_menu_sort_nine);
            resOrderTitleId = R.string.sort_shell_sort_alphabetic;
        }
        sortContextItem.setTitle(resOrderTitleId);
        
        searchView = (SearchView)
                menu.findItem(R.id.search).getActionView();
        // A query kept from saved state is put back, and the view is expanded so the text shows.
        if (!TextUtils.isEmpty(searchQuery)) {
            searchView.setQuery(searchQuery, false);
            searchView.setIconified(false);
        }
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // The close button is found by its appcompat id; any failure is only logged and the
        // default icon stays.
        try {
            // Replaces the icon of the SearchView close button.
            ImageView imageView1 = (ImageView) searchView.findViewById(
                    androidx.appcompat.R.id.search_close_btn);
            imageView1.setImageResource(R.drawable.m_ic_action_close);
        } catch (Exception e) {
            Log.e("com.rk.meldaro.fragment.TagsFragment",
            		"Error while fixing SearchView icon.",
            		e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_generic_list, container, false);
        
        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Context actContext = getActivity();
        switch (item.getItemId()) {
        case R.id.add:
        	// Mode 2 is passed to the add screen, and its result returns under
        	// REQUEST_CODE_ADD_FROM.
        	Intent addIntent = new Intent(actContext, TagAddEditActivity.class);
        	addIntent.putExtra("arg-mode", 2);
            startActivityForResult(addIntent, REQUEST_CODE_ADD_FROM);
            break;
        case R.id.sort_attach: {
                SharedPreferences prefs = AppPreferences.config(actContext);
                // Flips the stored sort value between 1 and 2 and updates the item to match, then
                // restarts loader 2 (TAGS_CONTEXT_LOADER) so onCreateLoader builds the new order;
                // commit writes before returning.
                int sorting = prefs.getInt("tag-list-sorting", 2);
                if (1 == sorting) {
                    //Sort by total duration.
                    item.setIcon(R.drawable.ic_menu_sort_nine);
                    item.setTitle(R.string.sort_shell_sort_alphabetic);
                    actContext.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                            .putInt("tag-list-sorting", 2)
                    .commit();
                } else {
                    item.setIcon(R.drawable.ic_menu_sort_eight);
                    item.setTitle(R.string.sort_shell_sort_total_duration);
                    actContext.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                            .putInt("tag-list-sorting", 1)
                    .commit();
                }
                getLoaderManager().restartLoader(2, null, this);
            }
            break;
        case R.id.search:
            searchView.setIconified(false);
            break;
        default:
            // Unhandled items return false so other handlers may process them.
            return false;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        XListView l = listView;
        // The list wraps its adapter in a HeaderViewListAdapter because a header was added, so the
        // RecordCursorAdapter has to be unwrapped to reach expandedIds.
        HeaderViewListAdapter hadapter = (HeaderViewListAdapter) l.getAdapter();
        RecordCursorAdapter adapt =
                (RecordCursorAdapter) hadapter.getWrappedAdapter();
        SparseBooleanArray vis = adapt.expandedIds;
        SparseBooleanArrayParcelable state =
                new SparseBooleanArrayParcelable(vis);
        outState.putParcelable("expanded-descriptions", state);
        // Query and totals are saved so onViewCreated can restore the filter and give the adapter
        // non-zero totals before any load finishes.
        outState.putString("state-search-query", searchQuery);
        outState.putLong("state-max-duration", maxDuration);
        outState.putLong("state-total-duration", totalDuration);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Created on the main thread; onScroll posts the delayed scroll runnable to it.
        this.handler = new Handler();
        XListView lv = (XListView) view.findViewById(android.R.id.list);
        this.listView = lv;
        lv.setCacheColorHint(0);
        lv.setPaddingDrawingEnabled(false);
        
        SparseBooleanArray vis = null;
        if (null != savedInstanceState) {
            // On a fresh start vis stays null and both totals stay zero.
            SparseBooleanArrayParcelable vis_prc = (SparseBooleanArrayParcelable) savedInstanceState.getParcelable("expanded-descriptions");
            vis = null != vis_prc ? vis_prc.array : null;
            this.searchQuery = savedInstanceState.getString("state-search-query");
            this.maxDuration = savedInstanceState.getLong("state-max-duration",
                    0);
            this.totalDuration = savedInstanceState.getLong("state-total-duration",
                    0);
        }
        
        View header = LayoutInflater.from(getActivity())
                .inflate(R.layout.records_header, lv, false);
        // The header is not selectable and shifts every cursor row down by one list position,
        // which onLoadFinished accounts for.
        lv.addHeaderView(header, null, false);
            
        getFragmentManager();
        RecordCursorAdapter adapt =
            new RecordCursorAdapter(getActivity(), this, vis);
        adapt.setTotal(this.maxDuration, this.totalDuration);
        lv.setAdapter(adapt);
        
        lv.setDivider(null);
        lv.setDividerHeight(0);

        this.adapter = adapt;
        
        lv.setOnScrollListener(this);
        
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        TextView emptyView = (TextView) view.findViewById(R.id.empty);
        this.emptyView = emptyView;
        lv.setEmptyView(emptyView);

        // Order matters: the sums loader's onCreateLoader hides the list behind the progress bar
        // when no totals are known.
        getLoaderManager().initLoader(TAGS_SUMS_CONTEXT_LOADER,
                null, this);
        getLoaderManager().initLoader(TAGS_CONTEXT_LOADER,
                null, this);
    }
    
    /**
     * Switches between the list and the progress bar, cross-fading their alpha over the medium
     * animation time when animate is set. It throws if called before onViewCreated sets
     * progressBar. Asking for the current state does nothing, and a running animation is canceled
     * before another starts. Visibility changes at once either way.
     */
    public final void setContentVisible(boolean visible, boolean animate) {
        if (null == this.progressBar)
            throw new IllegalStateException("Can't be used with a custom content view");
        
        if (this.contentVisible == visible)
            return;
        
        this.contentVisible = visible;
        if (null != this.contentAnimator) {
            this.contentAnimator.cancel();
        }
        if (visible) {
            // Fade the list view in.
            if (animate) {
                this.contentAnimator = new AnimatorSet();
                final AnimatorSet cAnimator = this.contentAnimator;
                cAnimator.playTogether(
                    ObjectAnimator.ofFloat(this.listView, "alpha",
                            0f, 1f),
                    ObjectAnimator.ofFloat(this.progressBar, "alpha",
                            1f, 0f));
                cAnimator.setDuration(getResources().getInteger(
                        android.R.integer.config_mediumAnimTime));
                cAnimator.start();
            }
            this.progressBar.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        } else {
            // Fade the progress bar in.
            if (animate) {
                this.contentAnimator = new AnimatorSet();
                final AnimatorSet cAnimator = this.contentAnimator;
                cAnimator.playTogether(
                        ObjectAnimator.ofFloat(this.listView, "alpha",
                                1f, 0f),
                        ObjectAnimator.ofFloat(this.progressBar, "alpha",
                                0f, 1f));
                cAnimator.setDuration(getResources().getInteger(
                        android.R.integer.config_mediumAnimTime));
                cAnimator.start();
            }
            this.progressBar.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Each text change rebuilds the LIKE filter by restarting only the tags loader; totals
        // from the sums loader stay unfiltered.
        this.searchQuery = query;
        getLoaderManager().restartLoader(TAGS_CONTEXT_LOADER,
                null, this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to SearchView.
        return false;
    }

    @Override
    public boolean onClose() {
        // Clearing the query removes the filter; returning false lets SearchView perform its own
        // close.
        this.searchQuery = null;
        getLoaderManager().restartLoader(TAGS_CONTEXT_LOADER,
                null, this);
        return false;
    }

    @SuppressWarnings("unchecked")
	@Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader<?> ldr = null;
        Context actContext = getActivity();
        Context appContext = actContext.getApplicationContext();
        if (TAGS_CONTEXT_LOADER == id) {
            SharedPreferences prefs = AppPreferences.config(actContext);
            // Stored value 2, the default, orders by duration sum descending with name breaking
            // ties; 1 orders by name first.
            boolean orderByTotalDuration = 2 == prefs.getInt("tag-list-sorting", 2);
            String sortOrder = orderByTotalDuration ? "as_duration_sum DESC, name ASC" : "name ASC, as_duration_sum DESC";
                String[] selectionArgs = null;
                String selection = null;
                // A non-empty query becomes one bound argument with wildcards on both sides, e.g.
                // "run" gives "%run%" for "name LIKE ?", so it matches as a substring.
                if (!TextUtils.isEmpty(this.searchQuery)) {
                    selectionArgs = new String[] {
                            StringUtils.concat(new StringBuilder("%"), this.searchQuery, "%")
                    };
                    selection = "name LIKE ?";
                }
                
                Uri groupByUri = TimeRecordContract.ALL_TAGS_DURATION_SUMS_URI;
                // Both loaders observe the record and tag URIs, so a change to either reloads
                // them.
                ldr = new QueryLoader(appContext,
                        groupByUri,
                        selection,
                        selectionArgs,
                        sortOrder,
                        // For observers.
                        TimeRecordContract.CONTENT_URI,
                        TagContract.CONTENT_URI);
        } else if (TAGS_SUMS_CONTEXT_LOADER == id) {
            // Only when no totals are known is the list hidden, without animation; the tags
            // loader's onLoadFinished shows it again.
            if (0 == this.maxDuration && 0 == this.totalDuration)
                setContentVisible(false, false);
            Uri groupByTagUri = TimeRecordContract.ALL_TAGS_DURATION_SUMS_URI;
            ldr = new QueryLoader(
                    appContext,
                    groupByTagUri,
                    null,
                    null,
                    null,
                    // For observers.
                    TimeRecordContract.CONTENT_URI,
                    TagContract.CONTENT_URI);
        }
        
        return ldr;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        int loaderId = loader.getId();
        // The adapter owns the tags cursor, and changeCursor(null) closes it.
        if (TAGS_CONTEXT_LOADER == loaderId) {
            HeaderViewListAdapter hadapter =
                    (HeaderViewListAdapter) this.listView.getAdapter();
            CursorAdapter adapt =
                    (CursorAdapter) hadapter.getWrappedAdapter();
            adapt.changeCursor(null);
        } else if (TAGS_SUMS_CONTEXT_LOADER == loaderId) {
            if (null != this.cursor) {
                this.cursor.close();
                this.cursor = null;
            }
        }
    }
    
    @Override
    public void onLoadFinished(Loader loader,
            Object data) {
        Cursor cursorResult = (Cursor) data;

        int loaderId = loader.getId();
        if (TAGS_CONTEXT_LOADER == loaderId) {
             // Row count is read before the cursor goes to the adapter and is used to pick the
             // empty text.
             int count = cursorResult.getCount();

            RecordCursorAdapter adapt = this.adapter;
            // Totals and the filter text are set before changeCursor, which refreshes the rows.
            adapt.setTotal(this.maxDuration, this.totalDuration);
            adapt.filterText = this.searchQuery;
            adapt.changeCursor(cursorResult);
            // Cross-fade only while resumed; otherwise switch without animation.
            if (isResumed()) {
                setContentVisible(true, true);
            } else {
                setContentVisible(true, false);
            }
            
            if (0 == count) {
                // After the first loading, it is time to set the empty view.
                this.emptyView.setText(TextUtils.isEmpty(this.searchQuery) ?
                        R.string.empty_tag_list :
                        R.string.empty_tag_filter_list);
            }
            
            String scrollToTag = this.pendingScrollTag;
            if (null != scrollToTag) {
                int position = -1;
                // Look up the position of the tag to scroll to.
                final RecordCursorAdapter tagAdapt = adapt;
                Cursor tagsCursor;
                if (null != tagAdapt && null != (tagsCursor = tagAdapt.getCursor())) {
                    // The cursor position is saved and restored around the search so later binding
                    // is unaffected. Column 1 is compared with the name, and a match at cursor row
                    // 4 with one header gives list position 5. No match leaves -1.
                    int currentPartialTagCursorPos = tagsCursor.getPosition();
                    tagsCursor.moveToPosition(-1);
                    while (tagsCursor.moveToNext()) {
                        if (TextUtils.equals(scrollToTag, tagsCursor.getString(1))){
                            position = tagsCursor.getPosition() + this.listView.getHeaderViewsCount();
                            break;
                        }
                    }
                    tagsCursor.moveToPosition(currentPartialTagCursorPos);
                }
                this.listView.smoothScrollToPosition(position);
                // Position and tag are handed to onScroll, and pendingScrollTag is cleared so
                // later loads do not scroll again.
                this.pendingScrollPosition = position;
                this.scrollTargetTag = this.pendingScrollTag;
                this.pendingScrollTag = null;
            }
        } else if (TAGS_SUMS_CONTEXT_LOADER == loaderId) {
            Cursor oldCursor = this.cursor;
            // The loader may deliver the same cursor again, so only a different one closes the
            // old.
            if (oldCursor != cursorResult) {
                if (null != oldCursor)
                    oldCursor.close();
                this.cursor = cursorResult;
            }
            
            long maxDuration = 0;
            long totalDuration = 0;
            // Column 6 holds each tag's sum; e.g. 30, 90 and 60 give max 90 and total 180, and an
            // empty cursor leaves both zero.
            while (cursorResult.moveToNext()) {
                long duration = cursorResult.getLong(6);
                if (maxDuration < duration)
                    maxDuration = duration;
                totalDuration += duration;
            }
            // Rewinds the cursor just iterated, so a later pass starts from the first row.
            this.cursor.moveToPosition(-1);
            this.maxDuration = maxDuration;
            this.totalDuration = totalDuration;
            
            this.adapter.setTotal(maxDuration, totalDuration);
            // Force a refresh of the visible views.
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        Context actContext = v.getContext();
        // In these holders startTime and endTime carry the tag's sum and max durations, which go
        // to TagActionListener.
        RecordViewHolder holder = (RecordViewHolder) v.getTag();
        long id = holder.recordId;
        String tag = holder.title;
        String description = holder.note;
        int color = holder.color;
        long sumDuration = holder.startTime;
        long maxDuration = holder.endTime;
        
        int viewId = v.getId();
        // The favorites button opens a popup whose clicks reach TagActionListener through
        // MenuHolder; the listener is attached before show.
        if (R.id.favorites == viewId) {
            MenuHolder menuHolder = new MenuHolder(1);
            PopupMenu menu = new PopupMenu(v.getContext(), v);
            menuHolder.popupMenu = menu;
            menu.setOnMenuItemClickListener(new MenuItemClickListener(menuHolder));
            menu.inflate(R.menu.tags_popup);
            menuHolder.listener = new TagActionListener(this, actContext,
                    id, tag, description, color, sumDuration, maxDuration);
            
            menu.show();
        } else {
            // Any other click opens the edit screen with the tag's id, name, description and
            // color, under REQUEST_CODE_ADD.
            Intent intent = new Intent();
            intent.setClass(actContext, TagAddEditActivity.class);
            Tag tagOfRecord = new Tag();
            tagOfRecord.id = id;
            tagOfRecord.name = tag;
            tagOfRecord.description = description;
            tagOfRecord.color = color;
            intent.putExtra("arg-tag", tagOfRecord);
            
            startActivityForResult(intent, REQUEST_CODE_ADD);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE_ADD == requestCode ||
                REQUEST_CODE_ADD_FROM == requestCode) {
            // Only result codes equal to 100 or 101 count; the returned name waits for the next
            // tags load, and the static cached record in TimeRecordRepository is dropped.
            if (REQUEST_CODE_ADD == resultCode ||
                    REQUEST_CODE_ADD_FROM == resultCode) {
                // Scroll to added/edited tag.
                String addedTag = data.getStringExtra("res-arg-tag");
                this.pendingScrollTag = addedTag;
                TimeRecordRepository.cachedRecord = null;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int scrollState) {
        // A user drag cancels the pending target, so onScroll stops reacting to the programmatic
        // scroll.
        if (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            this.pendingScrollPosition = -100;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        final int pendingScrollPosition = this.pendingScrollPosition;
        // Acts once the target enters the visible window; e.g. first item 3 and 5 visible cover
        // 3..7. If the row is not attached yet, a later scroll callback checks again.
        if (firstVisibleItem <= pendingScrollPosition &&
                pendingScrollPosition < firstVisibleItem + visibleItemCount) {
            final String scrollTargetTag = this.scrollTargetTag;
            // Scroll did achieve the animation to the desired position.
            final View v = findTagView(this.listView, scrollTargetTag);
            if (null != v) {
                // The found view is handled after a short delay.
                Handler handler = this.handler;
                // The runnable runs after 100 ms and holds the view weakly so it does not keep it
                // alive; clearing the target makes this happen only once.
                ScrollToTagRunnable runnable = new ScrollToTagRunnable();
                runnable.viewRef = new WeakReference<>(v);
                runnable.tagName = scrollTargetTag;
                handler.postDelayed(runnable,
                        WAIT_TIME_BEFORE_SCROLL_TO);
                this.pendingScrollPosition = -100;
                this.scrollTargetTag = null;
            }
        }
    }
    
}
