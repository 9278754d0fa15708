package app.backup;

/**
 * Outcome of FileSaveTask's bitmap mode: code 1 when the PNG was written, 4 on failure.
 */
public final class BitmapResult {
    public final int resultCode;

    public BitmapResult(int resultCode) {
        this.resultCode = resultCode;
    }
}
