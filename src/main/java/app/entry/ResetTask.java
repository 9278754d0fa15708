/*
 * Animation-end listener whose kind picks the cleanup. Kind 0 copies an EditTimeFragment's date
 * into displayDate and refreshes its labels. Kind 1 clears the animated data of the
 * RecordViewHolder tagged on a weakly held view. Any other kind clears a view's tag_view_runnable
 * tag.
 */
package app.entry;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.rk.meldaro.R;
import com.rk.meldaro.fragment.EditTimeFragment;
import com.rk.meldaro.widget.RecordViewHolder;

import java.lang.ref.WeakReference;

public final class ResetTask extends AnimatorListenerAdapter {
    public final int kind;
    public Object target;

    public ResetTask() {
        super();
        this.kind = 1;
    }

    public ResetTask(final int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(final Animator source) {
        switch (kind) {
            case 0: {
                EditTimeFragment fragment = (EditTimeFragment) target;
                fragment.displayDate = fragment.date;
                fragment.updateLabels();
                break;
            }
            case 1: {
                // The view is held weakly, so it may already be gone; a cleared reference skips
                // the cleanup.
                View view = (View) ((WeakReference) target).get();
                if (view != null) {
                    ((RecordViewHolder) view.getTag()).flickerLayout.setAnimatedData(null);
                }
                break;
            }
            default:
                View view = (View) target;
                view.setTag(R.id.tag_view_runnable, null);
        }
    }
}
