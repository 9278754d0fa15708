package app.entry;

/**
 * Marker for the host of TimerFragment (MainActivity); TimerFragment checks it on attach.
 */
public interface TrackingListener {
}
