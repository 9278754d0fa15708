package text;

/**
 * Shared text constants.
 */
public abstract class TextConstants {
	/** Separates the notes in a calendar event description. */
	public static final String DELIMITER = "\n";
}
