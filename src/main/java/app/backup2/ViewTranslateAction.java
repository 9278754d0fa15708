/*
 * Animator end listener that sets a view's translationY back to a stored value; PreDrawAnimator
 * uses it to restore ancestors after a hide slide.
 */
package app.backup2;

import android.view.View;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ViewTranslateAction extends AnimatorListenerAdapter {
	public final View view;
	public final float translationY;
	
	public ViewTranslateAction(final View view, final float translationY) {
		this.view = view;
		this.translationY = translationY;
	}
	
	@Override
	public void onAnimationEnd(final Animator animation) {
		view.setTranslationY(translationY);
	}
}
