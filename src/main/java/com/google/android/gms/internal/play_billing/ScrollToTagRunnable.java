package com.google.android.gms.internal.play_billing;

import android.view.View;

import com.rk.meldaro.widget.RecordViewHolder;

import java.lang.ref.WeakReference;

import app.entry.ResetTask;

/**
 * Flickers the row of the tag scrolled to. The row keeps the tag name as its animated data while
 * it flickers; ResetTask clears it when the flicker ends.
 */
public final class ScrollToTagRunnable implements Runnable {
	public WeakReference<View> viewRef;
	public String tagName;

	@Override
	public final void run() {
		final View view = viewRef.get();
		// The row may have been collected since the runnable was posted.
		if (null != view) {
			final RecordViewHolder holder = (RecordViewHolder) view.getTag();
			holder.flickerLayout.setAnimatedData(tagName);
			holder.flickerLayout.startFlickering(new ResetTask(1, viewRef));
		}
	}
}
