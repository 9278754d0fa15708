package app.entry;

/**
 * Marker for an activity that hosts the start/stop slot (MainActivity).
 */
public interface SaveListener {
}
