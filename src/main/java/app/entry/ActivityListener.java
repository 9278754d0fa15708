package app.entry;

/**
 * Marks an activity that edits one stored record. Its EditTimeFragments keep one plus/minus grid
 * preference per activity class instead of one per fragment tag.
 */
public interface ActivityListener {
}
