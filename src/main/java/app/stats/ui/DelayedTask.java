package app.stats.ui;

import android.app.Activity;
import android.widget.TextView;
import android.widget.Toast;

import androidx.work.Worker;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.rk.meldaro.HubActivity;
import com.rk.meldaro.R;

import app.backup2.AnimationUtils2;
import app.drag.DragHelper;
import app.sheet.SettleTracker;
import app.work.WorkerResult;

/**
 * One Runnable for several deferred jobs. kind picks the job and also the type target must have. A
 * mismatched pair fails with ClassCastException.
 */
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
            case 1: {
                Worker target0 = (Worker) target;
                // Any Throwable from g goes to m.l instead of escaping the runnable. A normal
                // result goes to m.k.
                try {
                    WorkerResult result = target0.g();
                    target0.m.k(result);
                } catch (Throwable e) {
                    target0.m.l(e);
                }
                return;
            }
            case 2: {
                SettleTracker tracker = (SettleTracker) target;
                // posted is cleared on every run, before either branch.
                tracker.posted = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) tracker.behavior;
                DragHelper dragHelper = bottomSheetBehavior.M;
                // While the drag helper is still settling, settle again toward targetState.
                // Otherwise targetState is applied directly, and only when L is 2.
                if (dragHelper != null && dragHelper.isSettling()) {
                    tracker.settleTo(tracker.targetState);
                } else if (bottomSheetBehavior.L == 2) {
                    bottomSheetBehavior.C(tracker.targetState);
                }
                return;
            }
            case 3: {
                TextView textView = (TextView) target;
                AnimationUtils2.animate(textView);
                return;
            }
            default: {
                Activity activity = (Activity) target;
                // 1 is Toast.LENGTH_LONG.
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
