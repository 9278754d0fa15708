package app.backup;

/**
 * Outcome of StatisticsTask: status 1 means the default statistics were saved, 2 too little data.
 */
public final class EntryState {
    public final int status;

    public EntryState(int status) {
        this.status = status;
    }
}
