/*
 * Pager adapter with four fixed pages whose fragments must be assigned to its fields before use.
 * Page 0 is the line chart, 1 the pie chart, 2 the bar chart and 3 the 30-day line chart.
 */
package app.colorpicker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class StatisticsPagerAdapter extends FragmentPagerAdapter {
	public StatisticsPagerFragment.LineChart30Fragment lineChart30Fragment;
	public StatisticsPagerFragment.LineChartFragment lineChartFragment;
	public StatisticsPagerFragment.BarChartFragment barChartFragment;
	public StatisticsPagerFragment.PieChartFragment pieChartFragment;

	public StatisticsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Fragment getItem(int position) {
		switch (position) {
			case 0:
				return this.lineChartFragment;
			case 1:
				return this.pieChartFragment;
			case 2:
				return this.barChartFragment;
			case 3:
				return this.lineChart30Fragment;
			default:
				// Positions outside 0 to 3 return null, but getCount keeps the pager from asking
				// for them.
				return null;
		}
	}
}
