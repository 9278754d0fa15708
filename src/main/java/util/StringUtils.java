package util;

/**
 * String joining, the Tasker plug-in's state and action names, and a distance helper.
 */
public abstract class StringUtils {

	/** Tasker action names; action code n (1 to 7) is ACTION_NAMES[n - 1]. */
	public static final String[] ACTION_NAMES = {
			"START", "STOP", "PAUSE", "RESUME", "ADD_REMINDER", "REMOVE_REMINDER", "ADD_NOTE" };

	/** Tasker condition states; state n (1 to 3) is STATE_NAMES[n - 1]. */
	public static final String[] STATE_NAMES = { "STARTED_OR_RESUMED", "STOPPED", "PAUSED" };

	public static String concat(final String first, final String second) {
		return first + second;
	}

	public static String concat(final CharSequence first, final String second, final String third) {
		return new StringBuilder(first).append(second).append(third).toString();
	}

	/** The name of action code 1 to 7. */
	public static String actionName(final int actionCode) {
		return ACTION_NAMES[actionCode - 1];
	}

	/** The code (1 to 7) of an action name; an unknown name throws IllegalArgumentException. */
	public static int actionCode(final String actionName) {
		return indexOf(ACTION_NAMES, actionName) + 1;
	}

	/** The code (1 to 3) of a state name; an unknown name throws IllegalArgumentException. */
	public static int parseState(final String stateName) {
		return indexOf(STATE_NAMES, stateName) + 1;
	}

	private static int indexOf(final String[] names, final String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		throw new IllegalArgumentException("Unknown name: " + name);
	}

	/** dy² + dx², where dxSquared is already squared; y and cy are the points' y values. */
	public static float computeDistanceSquared(final float y, final float cy, final float dy, final float dxSquared) {
		return dy * dy + dxSquared;
	}
}
