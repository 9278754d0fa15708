package app.entry;

/**
 * Marker for record lists whose rows show the "start again" button.
 */
public interface SectionedRecords {
}
