package app.entry;

/**
 * Marker for the activity whose reveal state RecordListFragment resets after a load (MainActivity).
 */
public interface RecordListHost {
}
