package com.rk.meldaro.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A row layout that can flicker its background to draw the eye, e.g. to a tag just added or
 * edited. The animated data names what the flicker was started for.
 */
public class FlickeringRelativeLayout extends RelativeLayout implements FlickerHost {
	/**
	 * Transparent, the background outside a flicker.
	 */
	public static final int NO_FLICKER_COLOR = 0xffffff;
	public static final int FLICKER_COLOR = 0x6633b5e5;

	public AnimatorSet flickerTask;
	public Object animatedData;

	public FlickeringRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Object getAnimatedData() {
		return animatedData;
	}

	public void setAnimatedData(Object animatedData) {
		this.animatedData = animatedData;
	}

	public void setFlickerColor(int color) {
		setBackgroundColor(color);
	}

	/**
	 * Flickers the background three times.
	 *
	 * @param onDone told when the flicker ends or is cancelled, or null
	 */
	public void startFlickering(Animator.AnimatorListener onDone) {
		if (null != flickerTask) {
			flickerTask.cancel();
		}
		final ObjectAnimator flicker = ObjectAnimator.ofInt(this, "flickerColor", NO_FLICKER_COLOR, FLICKER_COLOR, NO_FLICKER_COLOR);
		flicker.setEvaluator(new ArgbEvaluator());
		flicker.setDuration(400);
		flicker.setRepeatCount(2);
		final AnimatorSet task = new AnimatorSet();
		task.play(flicker);
		if (null != onDone) {
			task.addListener(onDone);
		}
		flickerTask = task;
		task.start();
	}
}
