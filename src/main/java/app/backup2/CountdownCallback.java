package app.backup2;

import com.google.android.gms.internal.play_billing.w0_2;

import java.util.concurrent.atomic.AtomicInteger;

public final class CountdownCallback implements CompletionCallback {
	/**
	 * The action runs once, on the fifth onAllDone call; later calls go below zero and do nothing.
	 */
	public final AtomicInteger pending = new AtomicInteger(5);
	public final Runnable action;
	
	public CountdownCallback(final w0_2 callback) {
		this.action = callback;
	}
	
	@Override
	public void onAllDone() {
		final int remaining = this.pending.decrementAndGet();
		if (0 == remaining) {
			// all done
			this.action.run();
		}
	}
}
