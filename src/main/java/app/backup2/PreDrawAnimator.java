/*
 * One-shot pre-draw listener that shows or hides a target view with an animation. On the first
 * pre-draw it unregisters itself, then builds one AnimatorSet that slides the visible views
 * gathered by collectAncestors by the target's height, fades the target, and moves its bottom
 * edge. End listeners then restore values, scroll the anchor, hide the target or lay it out again,
 * depending on the direction.
 */
package app.backup2;

import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ScrollView;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;

import com.rk.meldaro.R;

import java.util.ArrayList;

public final class PreDrawAnimator implements ViewTreeObserver.OnPreDrawListener {
	public final View anchor, target;
	public final long delay, duration;
	public final ViewTreeObserver observer;
	/**
	 * True hides the target; false shows it.
	 */
	public final boolean reverse;
	
	public PreDrawAnimator(final ViewTreeObserver observer, final View target, final View anchor, final boolean reverse, final long duration, final long delay) {
		this.observer = observer;
		this.target = target;
		this.anchor = anchor;
		this.reverse = reverse;
		this.duration = duration;
		this.delay = delay;
	}
	
	@Override
	public boolean onPreDraw() {
        // The listener is removed first, so the animation is built only once, on the first frame
        // after registration.
        observer.removeOnPreDrawListener(this);
        final View target = this.target;
        final int targetH = target.getHeight();
        final ArrayList<Animator> rules = new ArrayList<Animator>();
        Animator rule = null;
        
        final ArrayList<View> holder = new ArrayList<View>();
        AnimationUtils2.collectAncestors(target, anchor, holder);
        
        for (int i = holder.size() - 1; i >= 0; --i) {
        	final View ancestor = holder.get(i);
        	if (ancestor.getVisibility() == View.VISIBLE) {
        		final float translationY = ancestor.getTranslationY();
        		// When hiding, views slide up by the target height from their current translation,
        		// and ViewTranslateAction restores the old value at the end. When showing, they
        		// start one height up and settle at the current value. For example, with height
        		// 120 and translation 0: 0 to -120, or -120 to 0.
        		if (reverse) {
                    rule = ObjectAnimator.ofFloat(ancestor, "translationY", translationY, translationY - targetH);
                    rule.addListener(new ViewTranslateAction(ancestor, translationY));
        		} else {
                    rule = ObjectAnimator.ofFloat(ancestor, "translationY", translationY - targetH, translationY);
        		}
        		
        		rules.add(rule);
        	}
        }
        // fade the target
        if (reverse) {
        	rule = ObjectAnimator.ofFloat(target, "alpha", 1.0F, 0.0F);
        } else {
        	rule = ObjectAnimator.ofFloat(target, "alpha", 0.0F, 1.0F);
        }
        rules.add(rule);
        // move the target's bottom edge
        final int height = target.getBottom();
        if (reverse) {
        	rule = ObjectAnimator.ofInt(target, "bottom", height, height - targetH);
        	// At the end the bottom is set back to its starting value; for example, it animates
        	// from 400 to 280 and is then reset to 400.
        	rule.addListener(new ViewUpdateAction(this, height, 0));
        } else {
        	rule = ObjectAnimator.ofInt(target, "bottom", height - targetH, height);
        }
        rules.add(rule);
        // play all rules together
        final AnimatorSet set = new AnimatorSet();
        if (rules.size() > 0) {
            AnimatorSet.Builder wip = null;
            for (Animator anim: rules) {
            	if (wip == null) {
                    wip = set.play(anim);
            	} else {
                    wip.with(anim);
            	}
            }
        }
        
        DecelerateInterpolator ln;
        if (reverse) {
            set.addListener(new ViewVisibilityAction(this, 0));
            ln = new DecelerateInterpolator();
        } else {
            // Only scrolling containers get the follow-up scroll that brings the shown target into
            // view.
            if ((anchor instanceof ScrollView) || (anchor instanceof AbsListView)) {
                set.addListener(new ViewUpdateAction(this, targetH, 1));
            }
            ln = new DecelerateInterpolator();
        }
        
        set.setInterpolator(ln);
        set.setStartDelay(delay);
        set.setDuration(duration);
        set.addListener(new ViewVisibilityAction(this, 1));
        set.start();
        
        target.setTag(R.id.tag_animation, set);
        
        // Returning true lets the current frame draw.
        return true;
	}
}
