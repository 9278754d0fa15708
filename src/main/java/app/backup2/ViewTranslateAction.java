package app.backup2;

import android.view.View;

import app.animation.AnimationEndListener;
import app.animation.BaseAnimator;
import app.animation.proxy.ViewProxy;

/**
 * When the animation ends, pins the view's translationY to the stored value.
 */
public final class ViewTranslateAction extends AnimationEndListener {
	public final View view;
	public final float translationY;
	
	public ViewTranslateAction(final View view, final float translationY) {
		this.view = view;
		this.translationY = translationY;
	}
	
	@Override
	public void onAnimationEnd(final BaseAnimator animation) {
		// With NEEDS_PROXY set, the translation goes through the proxy wrapper instead of the
		// view.
		if (ViewProxy.NEEDS_PROXY) {
			ViewProxy.wrap(view).setTranslationY(translationY);
		} else {
			view.setTranslationY(translationY);
		}
	}
}
