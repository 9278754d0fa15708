/*
 * Deferred action chosen by kind, with a target of the matching type. Kind 0 animates the hint
 * text on a HubActivity and kind 3 animates the given TextView. Any other kind shows a toast on
 * the given Activity saying the note is too long. If the target is not the type its kind expects,
 * run throws a ClassCastException.
 */
package app.stats.ui;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import com.rk.meldaro.HubActivity;
import com.rk.meldaro.R;

import app.backup2.AnimationUtils2;

public final class DelayedTask implements Runnable {

    public final int kind;
    public final Object target;

    public DelayedTask(int k0, Object t0) {
        kind = k0;
        target = t0;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AnimationUtils2.animate(((HubActivity) target).findViewById(R.id.hint_to_plus_text));
                return;
            }
            case 3: {
                TextView textView = (TextView) target;
                AnimationUtils2.animate(textView);
                return;
            }
            default: {
                Activity activity = (Activity) target;
                Toast.makeText(
                                activity,
                                R.string.note_is_longer_than_allowed,
                                1)
                        .show();
                return;
            }
        }
    }
}
