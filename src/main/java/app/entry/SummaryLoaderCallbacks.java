/*
 * Serves two loaders for a PieChartFragment, chosen by kind: kind 0 loads the list cursor under
 * loader id 0, and any other kind loads chart statistics under id 1. The list result is swapped
 * into the owner's list adapter. The statistics result is turned into rows plus a footer in the
 * owner's contentLayout, reusing pooled views from the host activity when it has them. Each path
 * sets its own flag on the owner, dataLoaded or footerLoaded. Once both are set, the owner's
 * refreshState(true) runs, so the two loads may finish in either order.
 */
package app.entry;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Pools;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.app.LoaderManager;
import com.rk.meldaro.QuickGlanceActivity;
import com.rk.meldaro.R;
import com.rk.meldaro.widget.CircleView;
import app.backup2.GlanceSettings;
import app.backup2.Pair;
import androidx.loader.content.Loader;
import glance.GlanceHost;
import app.tasks.SwitchClickListener;
import app.loaders.FixedQueryLoader;
import app.loaders.ItemEntry;
import app.loaders.LoadResult;
import app.loaders.TrackStatsLoader;
import app.meldaro.db.TimeRecordContract;

public final class SummaryLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    
    /**
     * 0 selects the list loader and any other value the statistics loader; it is fixed when the
     * instance is built.
     */
    public final int kind;
    public final PieChartFragment owner;
    
    public SummaryLoaderCallbacks(PieChartFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;
        PieChartFragment owner = this.owner;
        switch(this.kind) {
            case 0:
                {
                    // getQueryArgs supplies the selection string as first and its arguments as
                    // second.
                    Pair pair = owner.getQueryArgs();
                    Context context = owner.getActivity().getApplicationContext();
                    // Only id 0 builds a loader; any other id returns null. Rows are ordered by
                    // s_date, then e_date, both descending.
                    if(id == 0) {
                        String selection = (String)pair.first;
                        String[] selectionArgs = (String[])pair.second;
                        loader = new FixedQueryLoader(context, selection, selectionArgs, "s_date DESC, e_date DESC");
                    }
                    break;
                }
            default:
                {
                    Context context = owner.getActivity().getApplicationContext();
                    // Only id 1 builds a loader. TrackStatsLoader gets the duration sums, records
                    // and quick glance URIs plus the owner's query args.
                    if(1 == id) {
                        Pair query = owner.getQueryArgs();
                        Uri[] urls = new Uri[]{ TimeRecordContract.TAGS_DURATION_SUMS_URI, TimeRecordContract.CONTENT_URI, GlanceSettings.QUICK_GLANCE_URI };
                        TrackStatsLoader statsLoader = new TrackStatsLoader(context, urls);
                        statsLoader.query = query;
                        loader = statsLoader;
                    }
                }
        }
        return loader;
    }
    @Override
    public final void onLoadFinished(Loader loader, Object result) {
        switch(this.kind) {
            case 0:
                {
                    Cursor dataCursor = (Cursor)result;
                    int id = loader.getId();
                    PieChartFragment owner = this.owner;
                    // The cursor goes into the CursorAdapter wrapped by the list's
                    // HeaderViewListAdapter.
                    if(id == 0) {
                        ((CursorAdapter)((HeaderViewListAdapter)owner.listView.getAdapter()).getWrappedAdapter()).swapCursor(dataCursor);
                        owner.dataLoaded = true;
                    }
                    // refreshState waits for both loads; whichever of the list and statistics
                    // results arrives second triggers it.
                    if(owner.dataLoaded && owner.footerLoaded) {
                        if(owner.statsType >= 7) {
                        }
                        owner.refreshState(true);
                    }
                    break;
                }
            default:
                {
                    LoadResult data = (LoadResult)result;
                    int id = loader.getId();
                    final PieChartFragment owner = this.owner;

                    if(id == 1) {
                        // Rows are rebuilt from data.items on each result, after
                        // owner.clearRows().
                        owner.clearRows();

                        // itemCount decides below whether a row without a colour keeps space for
                        // its circle.
                        int itemCount = data.items.size();
                        for(Object entry : data.items) {
                            ItemEntry item = (ItemEntry)entry;

                        	/*
                        	 * Reuse view
                        	 */
                        	View view = null;
                            // A pooled row view is taken from the host's dayCache when a host is
                            // attached. The host must be a QuickGlanceActivity for this cast.
                            GlanceHost host = owner.host;
                            if (host != null) {
	                            Pools.SynchronizedPool cache = ((QuickGlanceActivity)host).dayCache;
	                            view = (cache != null) ? (View)cache.acquire() : null;
                            }
                            
                        	/*
                        	 * Load layout on demand
                        	 */
                            if (view == null) {
                                // Inflated with attachToRoot false so that addView below places
                                // it. The RowHolder tag lets reused views skip the lookups.
                                view = owner.inflater.inflate(R.layout.quick_glance_rows_row_layout, owner.contentLayout, false);
                            	RowHolder holder = new RowHolder();
                                holder.labelText = (TextView)view.findViewById(R.id.glance_legend);
                                holder.titleText = (TextView)view.findViewById(R.id.glance_title);
                                holder.detailText = (TextView)view.findViewById(R.id.glance_details);
                                holder.progressBar = (ProgressBar)view.findViewById(R.id.glance_progress);
                                holder.colorCircle = (CircleView)view.findViewById(R.id.numer_fav_color);
                                new SpannableStringBuilder();
                                new SpannableStringBuilder();
                                view.setTag(holder);
                            }

                            // Pooled and freshly inflated views both carry a RowHolder tag at this
                            // point.
                            RowHolder holder = (RowHolder)view.getTag();
                            holder.titleText.setText(item.name);
                            int maxPercent = item.maxPercent;
                            int value = item.percent;
                            ProgressBar progressBar = holder.progressBar;
                            // Max is set before progress because setProgress clamps to the current
                            // maximum. For example, max 80 and progress 50 fill five eighths of
                            // the bar.
                            progressBar.setMax(maxPercent);
                            progressBar.setProgress(value);
                            int iconSize = data.iconSize;
                            TextView labelText = holder.labelText;
                            // Every label gets the same minimum width, data.iconSize, so the
                            // percent labels line up in one column.
                            labelText.setMinWidth(iconSize);
                            CharSequence percent = item.percentLabel;
                            labelText.setText(percent);
                            SpannableStringBuilder timeLabel = item.timeLabel;
                            TextView detailText = holder.detailText;
                            detailText.setText(timeLabel);
                            boolean hasValue = item.hasValue;
                            boolean showIcon = data.showIcon;
                            // The circle is coloured and VISIBLE when the item has a value and
                            // icons are on. It is INVISIBLE, keeping its space so rows stay
                            // aligned, when icons are on, this item has no value and there are
                            // several items; otherwise it is GONE. For example, showIcon true with
                            // hasValue false gives INVISIBLE among 3 items but GONE as the only
                            // item.
                            int visibility = View.GONE;
                            CircleView colorCircle = holder.colorCircle;
                            if(hasValue & showIcon) {
                                colorCircle.setVisibility(View.VISIBLE);
                                int colorValue = item.value;
                                colorCircle.setColor(colorValue);
                            }
                            else {
                                if(showIcon && 1 < itemCount) {
                                    visibility = View.INVISIBLE;
                                }
                                colorCircle.setVisibility(visibility);
                            }

                            // Rows are appended in data.items order; the footer is later inserted
                            // at index 0 above them.
                            owner.contentLayout.addView(view);
                        }

                        /*
                         * Reuse view
                         */
                        View view = null;
                        // The footer view comes from the host's weekCache pool when available;
                        // otherwise it is inflated with a FooterHolder tag.
                        GlanceHost host = owner.host;
                        if (host != null) {
	                        Pools.SynchronizedPool cache = ((QuickGlanceActivity)host).weekCache;
	                        view = (cache != null) ? (View)cache.acquire() : null;
                        }
                       
                        /*
                        * Load layout on demand
                        */
                        if (view == null) {
                            view = owner.inflater.inflate(R.layout.quick_glance_rows_footer_layout, owner.contentLayout, false);
                        	FooterHolder holder = new FooterHolder();
                            holder.labelText = (TextView)view.findViewById(R.id.glance_details);
                            new SpannableStringBuilder();
                            holder.actionView = view.findViewById(R.id.glance_drop_down_icon);
                            view.setTag(holder);
                        }
                       
                    	FooterHolder holder = (FooterHolder)view.getTag();
                    	// The click listener is set again on every bind, so a reused footer acts
                    	// on the current owner.
                    	holder.actionView.setOnClickListener(new SwitchClickListener(8, owner));

                    	/* 
                    	* Bind
                    	*/
                    	FooterHolder holder2 = (FooterHolder)view.getTag();

                        int v = data.iconSize;
                        View actionView = holder2.actionView;
                        // The action view gets the same minimum width as the row labels, so it
                        // sits in their column.
                        actionView.setMinimumWidth(v);
                        SpannableStringBuilder tvalue = data.totalLabel;
                        TextView labelText2 = holder2.labelText;
                        labelText2.setText(tvalue);

                        // Index 0 puts the footer first in contentLayout, before every row.
                        owner.contentLayout.addView(view, 0);

                        // The layout is hidden when there are no items, even though the footer was
                        // just added.
                        if (data.items.size() > 0) {
                            owner.contentLayout.setVisibility(View.VISIBLE);
                        } else {
                            owner.contentLayout.setVisibility(View.GONE);
                        }

                        // footerLoaded is set only after the rows, footer and chart are in place.
                        owner.showChart(data);
                        owner.footerLoaded = true;
                    }

                    // Checked for every loader id, not only id 1, so any result can trigger
                    // refreshState once both flags are set.
                    if(owner.dataLoaded && owner.footerLoaded) {
                        int statsType = owner.statsType;

                        owner.refreshState(true);
                    }

                    break;
                }
        }
    }
    @Override
    public final void onLoaderReset(Loader loader) {
        switch(this.kind) {
            case 0:
                {
                    // Releases the list's cursor for loader 0 only. The null check avoids failing
                    // when the owner has no list view.
                    if(loader.getId() == 0) {
                        ListView listView = owner.listView;
                        if(listView != null) {
                            ((CursorAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).swapCursor(null);
                        }
                    }
                    break;
                }
            default:
                {
                    if(loader.getId() == 1) {
                        // Removes every statistics row and the footer from contentLayout.
                        owner.contentLayout.removeAllViews();
                    }
                }
        }
    }
}
