package app.stats.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds one statistics card view for the RecyclerView adapter and adds nothing else.
 */
public final class StatisticsViewHolder extends RecyclerView.ViewHolder {

	public StatisticsViewHolder(View itemView) {
		super(itemView);
	}
}
