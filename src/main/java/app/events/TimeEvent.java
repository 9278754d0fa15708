package app.events;

/**
 * A time for EditTimeFragment to apply; 0 means no time yet.
 */
public final class TimeEvent {
	public final long millis;

	public TimeEvent(final long millis) {
		this.millis = millis;
	}
}
