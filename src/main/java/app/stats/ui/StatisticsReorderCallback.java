package app.stats.ui;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.l0_2;
import androidx.recyclerview.widget.w_2;

import app.compat.ElevationHelper;
import app.statistics.StatisticsContract;

import com.rk.meldaro.StatisticsActivity;
import com.rk.meldaro.util.statistics.StatsCriteria;

import java.util.ArrayList;
import java.util.List;

public final class StatisticsReorderCallback extends w_2 {

	public final StatisticsActivity activity;
	public final float              maxSpeed;
	public       int                pendingFromPosition;

	public StatisticsReorderCallback(StatisticsActivity activity, float maxSpeed) {

		this.activity = activity;
		this.maxSpeed = maxSpeed;

		// -1 means the maximum scroll step has not been read yet. d() loads it from resources on
		// first use.
		a = -1;
	}

	@Override
	public void a(l0_2 viewHolder) {
		View view = viewHolder.a;
		// Restore the elevation kept in the view's tag.
		Object tag = view.getTag(2131296647);
		if (tag instanceof Float) {
			float elevation = (Float) tag;
			ElevationHelper.setElevation(view, elevation);
		}
		// Clearing the tag stops a later restore from reusing a stale elevation.
		view.setTag(2131296647, null);
		view.setTranslationX(0f);
		view.setTranslationY(0f);

		// Reset the view to initial state.
		view = viewHolder.a;
		view.setAlpha(1f);
		view.setScaleX(1f);
		view.setScaleY(1f);
		// The database is written only when the item ends up at a position other than
		// pendingFromPosition. All rows are renumbered 0..n-1 in list order.
		if (viewHolder.b() != pendingFromPosition) {
			// Update the display order stored in the data storage(database).
			StatisticsAdapter statisticsAdapter = activity.adapter;
			List<StatsCriteria> statistics = statisticsAdapter.statistics;

			ContentResolver cr = activity.getContentResolver();
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(
					statistics.size());
			int i = 0;
			for (StatsCriteria data : statistics) {
				data.setDisplayOrder(i);
				ops.add(ContentProviderOperation.newUpdate(StatisticsContract.STATISTICS_URI)
						.withSelection("_id = ?", new String[]{data.getId()}).
								withValue("display_order", data.getDisplayOrder())
						.build());
				++i;
			}
			// A failed batch is only logged, so the in-memory order can differ from the stored
			// one.
			try {
				cr.applyBatch("com.rk.meldaro.StatisticsData", ops);
			} catch (Exception e) {
				Log.e("StatisticsDAO", "Failed to apply batch in order to save display order");
			}

		}
		pendingFromPosition = RecyclerView.NO_POSITION;
	}

	@Override
	public int d(RecyclerView recyclerView, int viewSize,
											int viewSizeOutOfBounds, long msSinceStartScrolling) {
		// Simple interpolation
		if (a == -1) {
			a = recyclerView.getResources().getDimensionPixelSize(2131165425);
		}
		final int maxScroll = a;
		final int outOfBoundsAbs = Math.abs(viewSizeOutOfBounds);
		final int outOfBoundsSign = (int) Math.signum(viewSizeOutOfBounds);
		final float outOfBoundsRatio = Math.min(1f, outOfBoundsAbs * 1f / viewSize);

		float outOfBoundsRatioFiltered = (outOfBoundsRatio - 1f);
		// (r-1)^5+1 rises fast near the edge. Example: r = 0.5 gives 0.96875 of maxScroll.
		outOfBoundsRatioFiltered = outOfBoundsRatioFiltered * outOfBoundsRatioFiltered *
				outOfBoundsRatioFiltered * outOfBoundsRatioFiltered * outOfBoundsRatioFiltered + 1f;

		int scrollStep = (int) (outOfBoundsSign * maxScroll * outOfBoundsRatioFiltered);
		int durationMax = 2000;
		// Speed ramps up over 2000 ms. At 1000 ms the factor is 0.5^5 = 0.03125.
		float timeRatio = msSinceStartScrolling <= durationMax ?
				(msSinceStartScrolling * 1f / durationMax) :
				1f;
		int duration = (int) (timeRatio * timeRatio * timeRatio * timeRatio * timeRatio * scrollStep);

		// A zero step is raised to ±1, so scrolling never stalls while the view is out of bounds.
		if (duration == 0) {
			duration = viewSizeOutOfBounds > 0 ? 1 : -1;
		}

		int multiplication = 3;

		duration *= multiplication;
		float scroll = Math.abs(duration);
		// The magnitude is capped at maxSpeed and the sign is kept.
		scroll = Math.min(scroll, maxSpeed);
		float res = Math.signum(duration);
		return (int) (scroll * res);
	}
}
