package app.stats.ui;

import android.view.View;

import androidx.recyclerview.widget.l0_2;

/**
 * Holder with no state of its own; its item view is the statistics card.
 */
public final class StatisticsViewHolder extends l0_2 {

	public StatisticsViewHolder(View itemView) {
		super(itemView);
	}
}
