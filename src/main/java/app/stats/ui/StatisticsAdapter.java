/*
 * Feeds a RecyclerView with one statistics card per StatsCriteria entry. getItemViewType maps each
 * entry's StatisticsType to a number from 0 to 3, onCreateViewHolder builds the card subclass for
 * that number, and onBindViewHolder passes the current filter query and the entry into the card.
 * All fields are public and set from outside. A null list shows no items.
 */
package app.stats.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.recyclerview.widget.RecyclerView;

import com.rk.meldaro.data.statistics.StatisticsType;
import com.rk.meldaro.util.statistics.StatsCriteria;
import com.rk.meldaro.widget.UndoListener;
import com.rk.meldaro.widget.statistics.BarChartStatisticCard;
import com.rk.meldaro.widget.statistics.LineStatisticCard;
import com.rk.meldaro.widget.statistics.LineStatisticsWidget;
import com.rk.meldaro.widget.statistics.OnStatisticsCardActionListener;
import com.rk.meldaro.widget.statistics.PieStatisticsWidget;
import com.rk.meldaro.widget.statistics.StatisticsCard;

import java.util.List;

public final class StatisticsAdapter extends RecyclerView.Adapter {

	public Context                    context;
	public List<StatsCriteria>        statistics;
	public OnStatisticsCardActionListener actionListener;
	public UndoListener editListener;
	public String filterQuery;

	@Override
	public int getItemCount() {
		return statistics == null ? 0 : statistics.size();
	}

	@Override
	public long getItemId(int position) {
		// The string id is parsed as a long, so a non-numeric id throws NumberFormatException.
		StatsCriteria s = statistics.get(position);
		return Long.parseLong(s.getId());
	}

	@Override
	public int getItemViewType(int position) {
		// These numbers must match the view types built in onCreateViewHolder. An unlisted type
		// throws.
		StatisticsType type = statistics.get(position).getType();
		switch (type) {
			case BAR_CHART_DAILY_VALUES:
				return 0;
			case LINE_CHART_DAILY_VALUES:
				return 1;
			case LINE_CHART_DAILY_TOTALS:
				return 2;
			case PIE_CHART:
				return 3;
			default:
				throw new UnsupportedOperationException("Type " + type + " is not supported.");
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		StatisticsCard s = (StatisticsCard) ((StatisticsViewHolder) holder).itemView;
		// The query is applied again on every bind, because filterQuery can change after the card
		// was created.
		s.setFilterQuery(filterQuery);
		s.setStatsCriteria(statistics.get(position));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		StatisticsCard statisticsCard;
		Context context = parent.getContext();
		switch (viewType) {
			case 0:
				statisticsCard = new BarChartStatisticCard(context);
				break;
			case 1:
				statisticsCard = new LineStatisticCard(context);
				break;
			case 2:
				statisticsCard = new LineStatisticsWidget(context);
				break;
			case 3:
				statisticsCard = new PieStatisticsWidget(context);
				break;
			default:
				throw new UnsupportedOperationException(
						"View type " + viewType + " is not supported.");
		}
		// AbsListView parameters make each card fill the list's width and take the height of its
		// content.
		statisticsCard.setLayoutParams(
				new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));

		// Attach listener to process item's events.
		statisticsCard.setOnStatistitcsCardActionListener(actionListener);
		statisticsCard.setFilterQuery(filterQuery);
		// Long-clickable cards can receive long presses for their action listener.
		statisticsCard.setLongClickable(true);
		return new StatisticsViewHolder(statisticsCard);
	}
}
