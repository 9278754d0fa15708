/*
 * Animator end listener whose mode picks the action. Mode 0 resets a PreDrawAnimator target's
 * bottom, mode 1 scrolls its anchor to reveal the target, and any other mode sets a TextView's
 * text from a string resource id.
 */
package app.backup2;

import android.graphics.Rect;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ViewUpdateAction extends AnimatorListenerAdapter {
	public final int value, mode;
	public final ViewTreeObserver.OnPreDrawListener listener;
	
	public ViewUpdateAction(final ViewTreeObserver.OnPreDrawListener listener, final int value, final int mode) {
		this.mode = mode;
		this.listener = listener;
		this.value = value;
	}

    @Override
	public void onAnimationEnd(final Animator filter) {
		switch (mode) {
		case 0:
			((PreDrawAnimator) listener).target.setBottom(value);
			break;
		
		case 1:
			final Rect bounds = new Rect();
			final PreDrawAnimator animator = ((PreDrawAnimator) listener);
			if (animator.target.getGlobalVisibleRect(bounds)) {
				final int targetH = value;
				final int visibleH = bounds.height();
				// If the target is partly visible, the anchor scrolls by the hidden part; for
				// example, a height of 120 with 50 visible scrolls 70.
				if (visibleH < targetH) {
					AnimationUtils2.smoothScrollBy(animator.anchor, targetH - visibleH, animator.duration);
				}
			} else {
				final int[] xy = new int[2];
				animator.target.getLocationOnScreen(xy);
				int hotY = xy[1];
				
				animator.target.getWindowVisibleDisplayFrame(bounds);
				
				int scrollY = value;
				
				// If the target is off screen, its distance outside the visible frame is added.
				// For example, a height of 120, a top at 900 and a frame bottom at 800 give 220.
				if (hotY < bounds.top) {
					scrollY += bounds.top - hotY;
				} else if (hotY > bounds.bottom) {
					scrollY += hotY - bounds.bottom;
				}
				
				AnimationUtils2.smoothScrollBy(animator.anchor, scrollY, animator.duration);
			}
			
			break;
		default:
			((TextView) listener).setText(value);
			break;
        }
	}
}
