package app.backup2;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rk.meldaro.R;

import java.util.ArrayList;

/**
 * View animations (error shake, attention blink, sliding a view in or out, text swap) and the
 * view-tree helpers they use.
 */
public abstract class AnimationUtils2 {

	/** Draws attention to a view: it blinks twice. */
	public static void animate(final View view) {
		final ObjectAnimator blink = ObjectAnimator.ofFloat(view, "alpha", 1.0F, 0.2F, 1.0F, 0.2F, 1.0F);
		blink.setDuration(1200L);
		blink.start();
	}

	/** Shakes a view sideways, e.g. an input with an invalid value. */
	public static void shake(final View view) {
		final float d = 8.0F * view.getResources().getDisplayMetrics().density;
		final ObjectAnimator shake = ObjectAnimator.ofFloat(view, "translationX",
				0.0F, d, -d, d, -d, d / 2, -d / 2, 0.0F);
		shake.setDuration(500L);
		shake.start();
	}

	/** Starts speech recognition; the result comes to the fragment's onActivityResult. */
	public static void startVoiceInput(final int requestCode, final Fragment fragment) {
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
				.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
				.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Slides target out (hide) or in, moving the views below it within anchor along, after delay.
	 * See PreDrawAnimator.
	 */
	public static void animateGrid(final boolean hide, final View target, final View anchor,
			final long duration, final long delay) {
		final Object running = target.getTag(R.id.tag_animation);
		if (running instanceof android.animation.Animator) {
			((android.animation.Animator) running).end();
		}
		target.setVisibility(View.VISIBLE);
		final ViewTreeObserver observer = target.getViewTreeObserver();
		observer.addOnPreDrawListener(new PreDrawAnimator(observer, target, anchor, hide, duration, delay));
		target.invalidate();
	}

	/** Fades the text out, sets the string resId and fades it back in. */
	public static void setTextWithAnimation(final TextView view, final int resId, final Resources res) {
		final long duration = res.getInteger(android.R.integer.config_shortAnimTime);
		final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0.0F);
		fadeOut.setDuration(duration);
		fadeOut.addListener(new ViewUpdateAction(view, resId, 2));
		final ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0F, 1.0F);
		fadeIn.setDuration(duration);
		final AnimatorSet set = new AnimatorSet();
		set.playSequentially(fadeOut, fadeIn);
		set.start();
	}

	/** The view a tap scrolls to the top of its scrolling parent: the view itself while shown. */
	public static View findBottomView(final View view) {
		return view.isShown() ? view : null;
	}

	/** The nearest scrolling (ScrollView or list) ancestor, or null. */
	public static View findParentBottom(final View view) {
		for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
			if (parent instanceof ScrollView || parent instanceof AbsListView) {
				return (View) parent;
			}
		}
		return null;
	}

	/** Scrolls a ScrollView or list by dy pixels over duration ms (other views jump). */
	public static void smoothScrollBy(final View view, final int dy, final long duration) {
		if (view instanceof ScrollView) {
			final int scrollY = view.getScrollY();
			ObjectAnimator.ofInt(view, "scrollY", scrollY, scrollY + dy).setDuration(duration).start();
		} else if (view instanceof AbsListView) {
			((AbsListView) view).smoothScrollBy(dy, (int) duration);
		} else {
			view.scrollBy(0, dy);
		}
	}

	/**
	 * Adds the views that move when target changes height: at each level from target up to
	 * anchor, the siblings after it.
	 */
	public static void collectAncestors(final View target, final View anchor, final ArrayList<View> holder) {
		View child = target;
		for (ViewParent parent = target.getParent(); parent instanceof ViewGroup && child != anchor;
				parent = parent.getParent()) {
			final ViewGroup group = (ViewGroup) parent;
			for (int i = group.indexOfChild(child) + 1; i < group.getChildCount(); i++) {
				holder.add(group.getChildAt(i));
			}
			child = group;
		}
	}

	/** The content of the scrolling view that holds view, or the view tree's root. */
	public static View findRoot(final View view) {
		final View scroller = findParentBottom(view);
		if (scroller instanceof ViewGroup && ((ViewGroup) scroller).getChildCount() > 0) {
			return ((ViewGroup) scroller).getChildAt(0);
		}
		return view.getRootView();
	}
}
