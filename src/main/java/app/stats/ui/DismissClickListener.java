/*
 * Closes its dialog on any button click. The stored kind does not change that: kind 0 and every
 * other kind take the same dismiss path.
 */
package app.stats.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final int kind;

    public DismissClickListener(int k0) {
        kind = k0;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {

        switch (kind) {
            case 0: {
                dialogInterface.dismiss();
                return;
            }
            default: {
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
