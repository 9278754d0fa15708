/*
 * Declares one call that returns the View to be used as an anchor.
 */
package app.entry;

import android.view.View;

public interface AnchorProvider {
    View getAnchorView();
}
