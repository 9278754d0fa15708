package app.entry;

/**
 * Marker for the host of AddRecordFragment (MainActivity).
 */
public interface EntryActionListener {
}
