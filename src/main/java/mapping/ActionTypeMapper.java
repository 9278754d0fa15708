package mapping;

/**
 * Turns the 1-based codes of the Tasker plug-in (states 1-3, actions 1-7) into the 0-based
 * indexes its switches use.
 */
public final class ActionTypeMapper {

    private ActionTypeMapper() {
    }

    public static int toIndex(final int code) {
        return code - 1;
    }
}
