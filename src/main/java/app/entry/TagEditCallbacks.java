package app.entry;

/**
 * Implemented by the activity that hosts a {@link TagEditFragment}. Declares no members.
 */
public interface TagEditCallbacks {
}
