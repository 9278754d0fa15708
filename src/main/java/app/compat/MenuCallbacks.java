/*
 * Ready-made ActionMenuCallback instances for each pairing of EntryState.INSTANCE or no owner with
 * the closing flag off or on.
 */
package app.compat;

public abstract class MenuCallbacks {
    public static final ActionMenuCallback primaryUnclosed = new ActionMenuCallback(EntryState.INSTANCE, false);
    public static final ActionMenuCallback primaryClosing = new ActionMenuCallback(EntryState.INSTANCE, true);
    public static final ActionMenuCallback emptyUnclosed = new ActionMenuCallback(null, false);
    public static final ActionMenuCallback emptyClosing = new ActionMenuCallback(null, true);
}
