package app.backup2;

/**
 * Signals when work chunks have finished.
 */
public interface CompletionCallback {
    /**
     * Invoked once per finished chunk; CountdownCallback acts after five calls.
     */
    public void onAllDone();
}
