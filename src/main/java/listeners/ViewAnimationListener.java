package listeners;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Redraws the view on every animation frame (kind 2, the chart indicator fade).
 */
public final class ViewAnimationListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public ViewAnimationListener(View view, int kind) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        view.postInvalidateOnAnimation();
    }
}
