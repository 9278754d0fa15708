/*
 * One-shot pre-draw listener that cancels a jump of the anchor on screen. It animates the target's
 * translation from an offset matching the jump back to its current value. All fields must be set
 * before it is registered.
 */
package app.backup2;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;

import android.animation.ObjectAnimator;

import com.rk.meldaro.R;

public final class ScrollOffsetListener implements ViewTreeObserver.OnPreDrawListener  {
    public int startY;
    public View anchorView;
    public long duration;
    public ViewTreeObserver observer;
    public View targetView;

    @Override
	public boolean onPreDraw() {
        observer.removeOnPreDrawListener(this);
        // compensate the anchor's shift on screen
        final int[] xy = new int[2];
        anchorView.getLocationOnScreen(xy);
        final int currentY = xy[1];
        if (startY == currentY) {
        	return true;
        }
        
        final View targetView = this.targetView;
        final float curTranslationY = targetView.getTranslationY();
        // For example, a startY of 200 and a current y of 80 make the target start 120 pixels
        // further down and ease back.
        final ObjectAnimator anim = ObjectAnimator.ofFloat(targetView, "translationY", curTranslationY - (currentY - startY),
                curTranslationY);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(duration);
        anim.start();
        anchorView.setTag(R.id.tag_animation, anim);
        return true;
    }
}
