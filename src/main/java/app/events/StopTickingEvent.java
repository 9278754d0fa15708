package app.events;

/**
 * Posted when the ticking setting changes or ticking stops, so the ticking icon is redrawn.
 */
public final class StopTickingEvent {
}
