/*
 * Statistics dialog that offers two purchases and previews four sample charts in a swipeable
 * pager. bindTotals labels each buy button with a product price from StoreHolder.store. onClick
 * passes the chosen product to the host activity, which onAttach stored as the PurchaseListener
 * and onClick casts to BillingActivity. The nested fragments build random or fixed sample data:
 * two line charts, a bar chart and a pie chart.
 */
package app.colorpicker;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.backup2.TimeRecordUtils;
import app.billing2.StateHolder;
import app.chart.ChartSegment;
import app.palette.ChartPalette;
import app.chart.data.StatisticsEntry;
import app.chart.data.StatisticsSeries;
import purchase.Products;
import purchase.StoreHolder;
import app.purchase.PurchaseListener;
import app.stats.ui.BillingActivity;
import app.tasks.TaskRunner;

import com.android.billingclient.api.d_2;
import com.rk.billing.Product;
import com.rk.meldaro.R;
import com.rk.uchart.widget.BarChartWidget;
import com.rk.uchart.widget.LineChartWidget;
import com.rk.uchart.widget.PieChartWidget;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Calendar;

public class StatisticsPagerFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Set in onAttach from the host activity. The host must implement PurchaseListener, and
	 * onClick also requires it to be a BillingActivity.
	 */
	public PurchaseListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must run before the dialog is created, which is why it is called in onCreate
		// rather than onCreateView.
		setStyle(STYLE_NO_TITLE, R.style.AppTheme_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fr_statistics_pager, container, false);
		view.findViewById(R.id.btn_buy_all).setOnClickListener(this);
		view.findViewById(R.id.btn_buy_recent).setOnClickListener(this);
		bindTotals(view);

		ViewPager pager = view.findViewById(R.id.pager_main);
		// The child fragment manager is used because the pages are nested inside this dialog
		// fragment.
		StatisticsPagerAdapter pagerAdapter = new StatisticsPagerAdapter(getChildFragmentManager());
		pagerAdapter.lineChart30Fragment = new LineChart30Fragment();
		pagerAdapter.lineChartFragment = new LineChartFragment();
		pagerAdapter.barChartFragment = new BarChartFragment();
		pagerAdapter.pieChartFragment = new PieChartFragment();
		pager.setAdapter(pagerAdapter);
		// With four pages, a limit of 4 keeps every page's view alive while swiping, so each chart
		// is built once and not rebuilt when it scrolls away.
		pager.setOffscreenPageLimit(4);

		CirclePageIndicator pageIndicator = view.findViewById(R.id.page_indicator);
		// setViewPager expects the pager to already have its adapter, hence this order.
		pageIndicator.setViewPager(pager);
		return view;
	}

	public void bindTotals(View view) {

		// Each block reads one product's status and shows status.a as the price; an empty or null
		// value is replaced by the billing_not_available string.
		StateHolder holder = StoreHolder.store;
		{
			Product product = Products.STATISTICS_PRO;
			d_2 status = holder.getStatus(product);

			// getQuantityString receives each count twice, once to pick the plural form and once
			// as the format argument.
			String price = TextUtils.isEmpty(status.a) ? getString(R.string.billing_not_available) : status.a;
			((TextView) view.findViewById(R.id.text_product_1_feature_1)).setText(getResources().getQuantityString(R.plurals.expandable_widgets, 4, 4));
			((TextView) view.findViewById(R.id.text_product_1_feature_2)).setText(getResources().getQuantityString(R.plurals.days_history, 5, 5));
			((TextView) view.findViewById(R.id.btn_buy_all)).setText(getResources().getString(R.string.purchase_for_bundled_price, price));
		}
		{
			Product product = Products.STATISTICS;
			d_2 status = holder.getStatus(product);

			String price = TextUtils.isEmpty(status.a) ? getString(R.string.billing_not_available) : status.a;
			((TextView) view.findViewById(R.id.text_product_2_feature_1)).setText(getResources().getQuantityString(R.plurals.expandable_widgets, 4, 4));
			((TextView) view.findViewById(R.id.btn_buy_recent)).setText(getResources().getString(R.string.purchase_for_bundled_price, price));
		}
	}

	@Override
	public void onClick(View v) {
		// Any id other than the two buy buttons returns early, so product and billing are assigned
		// on every path that reaches purchase.
		Product product;
		PurchaseListener billing;
		switch (v.getId()) {
			case R.id.btn_buy_all:
				product = Products.STATISTICS_PRO;
				billing = this.listener;
			break;
			case R.id.btn_buy_recent:
				product = Products.STATISTICS;
				billing = this.listener;
			break;
			default:
				return;
			}
		((BillingActivity) billing).purchase(product);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement PurchaseListener makes this cast throw
		// ClassCastException.
		this.listener = (PurchaseListener) activity;
	}

	/**
	 * Sample 30-day line chart with one entry per day, each holding a random duration, labelled
	 * through DateValueFormatter.
	 */
	public static class LineChart30Fragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fr_linechart_30, container, false);
			LineChartWidget chart = view.findViewById(R.id.chart);
			ArrayList<StatisticsEntry> entries = new ArrayList<>();

			Calendar calendar = Calendar.getInstance();
			// Starting 30 days back and adding one day per pass gives dates from 30 days ago up to
			// yesterday, at the current time of day.
			calendar.add(Calendar.DATE, -30);
			for (int i = 0; i < 30; i++) {
				long millis = calendar.getTimeInMillis();

				StatisticsEntry entry = new StatisticsEntry();
				// nextFloat lies in [0,1), so the duration runs from 1,800,000 ms up to just under
				// 12,600,000 ms. A draw of 0.5 gives 5,400,000 + 1,800,000 = 7,200,000 ms, which
				// is two hours.
				long duration = (long) (3f * 60f * 60f * 1000f * TimeRecordUtils.random.nextFloat() + 30f * 60f * 1000f);
				entry.timeMillis = duration;
				entry.dateMillis = millis;
				entries.add(entry);

				calendar.add(Calendar.DATE, 1);
			}
			StatisticsSeries series = new StatisticsSeries(0, entries);

			DateValueFormatter formatter = new DateValueFormatter();
			ChartRefreshListener callback = new ChartRefreshListener(chart);
			chart.chartData = series;
			chart.valueFormatter = formatter;
			chart.listener = callback;
			// Every chart field is assigned before refreshChart() runs.
			chart.dataChanged = true;
			chart.refreshChart();

			return view;
		}
	}

	/**
	 * Sample 10-day line chart whose durations never decrease: they start at 30 minutes and each
	 * day adds a random 0 to 30 minutes. Labels come from TimeAxisFormatter.
	 */
	public static class LineChartFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fr_linechart, container, false);
			LineChartWidget chart = view.findViewById(R.id.chart);
			ArrayList<StatisticsEntry> entries = new ArrayList<>();

			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -10);
			long duration = 30 * 60 * 1000;
			for (int i = 0; i < 10; i++) {
				long millis = calendar.getTimeInMillis();

				StatisticsEntry entry = new StatisticsEntry();
				// The duration accumulates instead of resetting each pass. For example, draws of
				// 0.2 and then 0.5 give 2,160,000 ms and then 3,060,000 ms.
				duration += (long) (30f * 60f * 1000f * TimeRecordUtils.random.nextFloat());
				entry.timeMillis = duration;
				entry.dateMillis = millis;
				entries.add(entry);

				calendar.add(Calendar.DATE, 1);
			}
			StatisticsSeries series = new StatisticsSeries(0, entries);
			TimeAxisFormatter formatter = new TimeAxisFormatter();

			ChartRedrawCallback callback = new ChartRedrawCallback(chart);
			chart.chartData = series;
			chart.valueFormatter = formatter;
			chart.listener = callback;
			chart.dataChanged = true;
			chart.refreshChart();
			return view;
		}
	}

	/**
	 * Sample bar chart over the same 30 days, using the same random duration rule as the 30-day
	 * line chart, labelled through DurationFormatter.
	 */
	public static class BarChartFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fr_barchart, container, false);
			BarChartWidget chart = view.findViewById(R.id.chart);
			ArrayList<StatisticsEntry> entries = new ArrayList<>();

			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -30);
			for (int i = 0; i < 30; i++) {
				long millis = calendar.getTimeInMillis();

				StatisticsEntry entry = new StatisticsEntry();
				long duration = (long) (3f * 60f * 60f * 1000f * TimeRecordUtils.random.nextFloat() + 30f * 60f * 1000f);
				entry.timeMillis = duration;
				entry.dateMillis = millis;
				entries.add(entry);

				calendar.add(Calendar.DATE, 1);
			}
			DurationFormatter valueFormatter = new DurationFormatter();
			chart.items = entries;
			chart.labelFormatter = valueFormatter;
			// This work is posted to the chart's message queue instead of running now, so it
			// happens later on the UI thread, after this view has been returned.
			chart.post(new TaskRunner(4, chart));

			return view;
		}
	}

	/**
	 * Sample pie chart of three fixed segments. Their angle fields hold 3, 2 and 1 hours in
	 * milliseconds, and each segment takes its index from one shared ChartPalette.
	 */
	public static class PieChartFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fr_piechart, container, false);
			PieChartWidget pieChart = view.findViewById(R.id.pie_chart);
			ChartPalette colorPicker2 = new ChartPalette();

			ArrayList<ChartSegment> elements = new ArrayList<>();
			{
				ChartSegment element = new ChartSegment();
				element.index = colorPicker2.nextIndex();
				element.name = "work";
				element.colorHex = "work";
				element.angle = (float) (3 * 60 * 60 * 1000);
				elements.add(element);
			}
			{
				ChartSegment element = new ChartSegment();
				element.index = colorPicker2.nextIndex();
				element.name = "sport";
				element.colorHex = "sport";
				element.angle = (float) (2 * 60 * 60 * 1000);
				elements.add(element);
			}
			{
				ChartSegment element = new ChartSegment();
				element.index = colorPicker2.nextIndex();
				element.name = "home";
				element.colorHex = "home";
				element.angle = (float) (60 * 60 * 1000);
				elements.add(element);
			}
			pieChart.setPieChartElements(elements);
			// The count is passed separately from the list and is taken from elements.size() so
			// the two agree.
			pieChart.setPieChartElementsCount(elements.size());
			return view;
		}
	}
}
