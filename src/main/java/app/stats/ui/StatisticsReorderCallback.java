/*
 * Lets the user drag statistics cards up and down to reorder them. onMove swaps entries in the
 * activity's adapter list as the drag passes each card, and onSelectedChanged records where the
 * drag began. When a drag ends at another position, clearView writes every entry's list index as
 * its display order to the content provider in one batch. interpolateOutOfBoundsScroll sets the
 * auto-scroll step while a card is held past the list's edge.
 */
package app.stats.ui;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.statistics.StatisticsContract;

import com.rk.meldaro.StatisticsActivity;
import com.rk.meldaro.util.statistics.StatsCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StatisticsReorderCallback extends ItemTouchHelper.Callback {

	public final StatisticsActivity activity;
	/**
	 * Upper limit, in pixels, for the size of each auto-scroll step.
	 */
	public final float              maxSpeed;
	/**
	 * Adapter position where the current drag began. clearView resets it to NO_POSITION.
	 */
	public       int                pendingFromPosition;
	/** Maximum scroll step in pixels, read from resources on first use. */
	public       int                a;

	public StatisticsReorderCallback(StatisticsActivity activity, float maxSpeed) {

		this.activity = activity;
		this.maxSpeed = maxSpeed;

		// -1 means the maximum scroll step has not been read yet. interpolateOutOfBoundsScroll
		// loads it from resources on first use.
		a = -1;
	}

	@Override
	public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		// Only up and down drags are allowed; swipe flags of 0 turn swiping off, which leaves
		// onSwiped empty.
		return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
	}

	@Override
	public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
		int from = viewHolder.getAdapterPosition();
		int to = target.getAdapterPosition();
		// Each call swaps just the two given positions, so a long drag reorders the list one
		// neighbour at a time.
		Collections.swap(activity.adapter.statistics, from, to);
		activity.adapter.notifyItemMoved(from, to);
		return true;
	}

	@Override
	public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
	}

	@Override
	public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
		super.onSelectedChanged(viewHolder, actionState);
		if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
			pendingFromPosition = viewHolder.getAdapterPosition();
		}
	}

	@Override
	public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
		super.clearView(recyclerView, viewHolder);

		// Reset the view to initial state.
		View view = viewHolder.itemView;
		view.setAlpha(1f);
		view.setScaleX(1f);
		view.setScaleY(1f);
		// A drag that ends where it began writes nothing to storage.
		if (viewHolder.getAdapterPosition() != pendingFromPosition) {
			// Update the display order stored in the data storage(database).
			StatisticsAdapter statisticsAdapter = activity.adapter;
			List<StatsCriteria> statistics = statisticsAdapter.statistics;

			ContentResolver cr = activity.getContentResolver();
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(
					statistics.size());
			int i = 0;
			// Every entry is renumbered from 0 to n-1, not only the moved one, so stored orders
			// stay dense and in line with the list.
			for (StatsCriteria data : statistics) {
				data.setDisplayOrder(i);
				ops.add(ContentProviderOperation.newUpdate(StatisticsContract.STATISTICS_URI)
						.withSelection("_id = ?", new String[]{data.getId()}).
								withValue("display_order", data.getDisplayOrder())
						.build());
				++i;
			}
			try {
				// A failed batch is only logged and not rethrown, so the list keeps its new order
				// on screen.
				cr.applyBatch("com.rk.meldaro.StatisticsData", ops);
			} catch (Exception e) {
				Log.e("StatisticsDAO", "Failed to apply batch in order to save display order", e);
			}

		}
		pendingFromPosition = RecyclerView.NO_POSITION;
	}

	@Override
	public int interpolateOutOfBoundsScroll(RecyclerView recyclerView, int viewSize,
											int viewSizeOutOfBounds, int totalSize, long msSinceStartScrolling) {
		// Simple interpolation
		if (a == -1) {
			// Read once and kept in a for later calls.
			a = recyclerView.getResources().getDimensionPixelSize(2131165425);
		}
		final int maxScroll = a;
		final int outOfBoundsAbs = Math.abs(viewSizeOutOfBounds);
		final int outOfBoundsSign = (int) Math.signum(viewSizeOutOfBounds);
		// The distance past the edge is capped at one full view size, so the ratio stays between 0
		// and 1.
		final float outOfBoundsRatio = Math.min(1f, outOfBoundsAbs * 1f / viewSize);

		float outOfBoundsRatioFiltered = (outOfBoundsRatio - 1f);
		outOfBoundsRatioFiltered = outOfBoundsRatioFiltered * outOfBoundsRatioFiltered *
				outOfBoundsRatioFiltered * outOfBoundsRatioFiltered * outOfBoundsRatioFiltered + 1f;

		int scrollStep = (int) (outOfBoundsSign * maxScroll * outOfBoundsRatioFiltered);
		int durationMax = 2000;
		float timeRatio = msSinceStartScrolling <= durationMax ?
				(msSinceStartScrolling * 1f / durationMax) :
				1f;
		// Example: viewSize 100 and 50 pixels past the edge give a ratio of 0.5 and a filtered
		// value of 1 - 0.03125 = 0.96875. With a maxScroll of 20 that is a step of 19, and at 1000
		// ms the time ratio 0.5 to the fifth power, 0.03125, gives 0.
		int duration = (int) (timeRatio * timeRatio * timeRatio * timeRatio * timeRatio * scrollStep);

		// A zero step becomes one pixel in the drag direction, so scrolling starts as soon as the
		// card crosses the edge.
		if (duration == 0) {
			duration = viewSizeOutOfBounds > 0 ? 1 : -1;
		}

		int multiplication = 3;

		duration *= multiplication;
		float scroll = Math.abs(duration);
		// The size is capped at maxSpeed, then the sign of the step is put back.
		scroll = Math.min(scroll, maxSpeed);
		float res = Math.signum(duration);
		return (int) (scroll * res);
	}
}
