/*
 * End listener for PreDrawAnimator's set: mode 0 finishes a hide, and any other mode requests a
 * new layout of the target.
 */
package app.backup2;

import android.view.View;
import android.view.ViewTreeObserver;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ViewVisibilityAction extends AnimatorListenerAdapter {
	public final int mode;
	public final PreDrawAnimator host;
	
	public ViewVisibilityAction(final PreDrawAnimator host, final int mode) {
		this.mode = mode;
		this.host = host;
	}
	
	@Override
	public void onAnimationEnd(final Animator animation) {
		switch (mode) {
		case 0:
			final PreDrawAnimator host = this.host;
			final View root = AnimationUtils2.findRoot(host.target);
            final ViewTreeObserver observer = host.observer;
            final ScrollOffsetListener listener = new ScrollOffsetListener();
            listener.observer = observer;
            listener.targetView = host.anchor;
            final int[] xy = new int[2];
            // The root's screen position is recorded before the target becomes GONE. This lets the
            // registered ScrollOffsetListener measure the shift that the collapse causes and
            // animate the anchor to cancel it.
            root.getLocationOnScreen(xy);
            listener.startY = xy[1];
            listener.anchorView = root;
            listener.duration = host.duration;
            observer.addOnPreDrawListener(listener);
            host.target.setVisibility(View.GONE);
			break;
			
		default:
			// Lets layout recompute the target after its bottom was set directly.
			this.host.target.requestLayout();
			break;
		}
	}
}
