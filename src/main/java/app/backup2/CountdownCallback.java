package app.backup2;

import java.util.concurrent.atomic.AtomicInteger;

public final class CountdownCallback implements CompletionCallback {
	/**
	 * The action runs once, on the fifth onAllDone call; later calls go below zero and do nothing.
	 */
	public final AtomicInteger pending = new AtomicInteger(5);
	public final Runnable action;
	
	public CountdownCallback(final Runnable callback) {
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

	/**
	 * Runs the action again once the countdown is over; before that it does nothing.
	 */
	public void refresh() {
		if (0 >= this.pending.get()) {
			this.action.run();
		}
	}
}
