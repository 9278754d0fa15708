package picker;

import android.net.Uri;

/**
 * Receives the file picked for a restore (RecordState.listener).
 */
public interface PickResultListener {
    void showRestoreDialog(Uri uri);
}
