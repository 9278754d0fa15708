package app.entry;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;

import com.rk.meldaro.QuickGlanceActivity;
import com.rk.meldaro.R;
import com.rk.meldaro.ViewTimeRecordActivity;
import com.rk.meldaro.widget.EntryListAdapter;

import java.text.DateFormat;
import java.util.ArrayList;

import app.backup2.Pair;
import app.backup2.TimeRecordUtils;
import app.chart.ChartSegment;
import app.loaders.ItemEntry;
import app.loaders.LoadResult;
import app.palette.ChartPalette;
import com.rk.uchart.widget.PieChartWidget;
import glance.GlanceHost;

/**
 * One quick glance page: the records of one day, week or month (argument "shift" from the current
 * one), with the per-tag or per-description summary rows as the list header. Loader 0 fills the
 * list and loader 1 the rows (SummaryLoaderCallbacks). The page view is handed to the host's
 * monthCache when the pager destroys the page and taken from it again by the next page.
 */
public abstract class PieChartFragment extends Fragment implements AdapterView.OnItemClickListener {

    public Activity hostActivity;
    public GlanceHost host;
    public LayoutInflater inflater;
    /**
     * The pooled page view (list and progress); the fragment's own view only wraps it.
     */
    public View contentView;
    /**
     * List header holding contentLayout; its tag is the page that shows it.
     */
    public View taggedView;
    public ListView listView;
    public LinearLayout contentLayout;
    public View progressView;
    public boolean dataLoaded;
    public boolean footerLoaded;
    public int statsType;
    public Object cachedData;
    public Object cachedLabels;
    public Object cachedValues;

    /**
     * Range [start, end) of the page shift periods away from the current one.
     */
    public abstract Pair getRange(int shift);

    /**
     * Pair(selection, args) of the records that end inside the page's range.
     */
    public final Pair getQueryArgs() {
        final Pair range = getRange(getArguments().getInt("shift"));
        final DateFormat dateFormat = TimeRecordUtils.getStorageDateFormat();
        return new Pair("duration IS NOT NULL AND e_date IS NOT NULL AND (e_date >= ? AND e_date < ?)",
                new String[] {dateFormat.format(range.first), dateFormat.format(range.second)});
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        hostActivity = getActivity();
        host = hostActivity instanceof GlanceHost ? (GlanceHost) hostActivity : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
        host = null;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = null;
        if (host != null) {
            view = ((QuickGlanceActivity) host).monthCache.acquire();
        }
        if (view == null) {
            view = inflater.inflate(R.layout.quick_glance_page, container, false);
            final ListView list = (ListView) view.findViewById(android.R.id.list);
            final View header = inflater.inflate(R.layout.quick_glance_header, list, false);
            list.addHeaderView(header, null, false);
            list.setAdapter(new EntryListAdapter(getActivity(), false));
            view.setTag(R.id.glance_rows, header);
        }
        contentView = view;
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(this);
        taggedView = (View) view.getTag(R.id.glance_rows);
        taggedView.setTag(this);
        contentLayout = (LinearLayout) taggedView.findViewById(R.id.glance_rows);
        progressView = view.findViewById(R.id.glance_page_progress);
        dataLoaded = false;
        footerLoaded = false;
        refreshState(false);

        // The pooled view goes into a wrapper, so removing this fragment never takes it away from
        // the page that reuses it.
        final FrameLayout root = new FrameLayout(inflater.getContext());
        root.addView(view);
        return root;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LoaderManager manager = LoaderManager.getInstance(this);
        manager.initLoader(0, null, new SummaryLoaderCallbacks(this, 0));
        manager.initLoader(1, null, new SummaryLoaderCallbacks(this, 1));
    }

    /**
     * Shows the list once both loaders have delivered, the progress view before that.
     */
    public final void refreshState(final boolean loaded) {
        progressView.setVisibility(loaded ? View.GONE : View.VISIBLE);
        listView.setVisibility(loaded ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows the rows' shares in the header's pie chart, one sector per row in its tag colour (palette
     * colours for rows without one); hidden when there are no rows.
     */
    public final void showChart(final LoadResult data) {
        final ArrayList<ChartSegment> segments = new ArrayList<>();
        final ChartPalette palette = new ChartPalette();
        for (final ItemEntry item : data.items) {
            final ChartSegment segment = new ChartSegment();
            segment.name = item.name;
            segment.colorHex = item.timeLabel.toString();
            segment.index = item.hasValue ? item.value : palette.nextIndex();
            segment.angle = item.percent;
            segments.add(segment);
        }
        cachedData = segments;
        final PieChartWidget chart = (PieChartWidget) taggedView.findViewById(R.id.glance_pie_chart);
        chart.setVisibility(segments.isEmpty() ? View.GONE : View.VISIBLE);
        chart.setPieChartElements(segments);
    }

    /**
     * Removes the summary rows and the footer, handing them to the host's caches for reuse.
     */
    public final void clearRows() {
        final LinearLayout layout = contentLayout;
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            final View child = layout.getChildAt(i);
            layout.removeViewAt(i);
            if (host != null) {
                final QuickGlanceActivity activity = (QuickGlanceActivity) host;
                (child.getTag() instanceof FooterHolder ? activity.weekCache : activity.dayCache).release(child);
            }
        }
    }

    /**
     * Called by the pager adapter before it takes the page view: the rows go back to the caches
     * and the loaders stop, so they no longer touch the view.
     */
    public final void onPageDestroyed() {
        clearRows();
        final LoaderManager manager = LoaderManager.getInstance(this);
        manager.destroyLoader(0);
        manager.destroyLoader(1);
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The header row reports a negative id.
        if (0L <= id) {
            final Intent intent = new Intent();
            intent.setClass(getActivity(), ViewTimeRecordActivity.class);
            intent.putExtra("_id_", id);
            startActivity(intent);
        }
    }
}
