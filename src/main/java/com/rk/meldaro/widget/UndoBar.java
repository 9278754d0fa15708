package com.rk.meldaro.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.TextView;

import app.tasks.SwitchClickListener;
import app.tasks.TaskRunner;

import com.rk.meldaro.R;

/**
 * Undo bar: a view (layout undo_bar) with a message and an undo button. show(..) shows it with a
 * message and a token; it hides itself after a while, and undo hands the token to the listener.
 * Made by AnimationUtils3.animateView.
 */
public final class UndoBar {
	public static final long HIDE_DELAY = 5000L;

	/** The bar view. */
	public final Object barView;
	public final TextView messageView;
	/** Handler that runs the hide runnable hideTask. */
	public final Object handler = new Handler(Looper.getMainLooper());
	/** The UndoListener given the token on undo. */
	public final Object listener;
	/** The token (Parcelable) to restore. */
	public Object token;
	/** The message (CharSequence) shown. */
	public Object message;
	/** Hides the bar (TaskRunner 25). */
	public final Object hideTask = new TaskRunner(25, this);
	public ViewPropertyAnimator animator;

	public UndoBar(final View view, final UndoListener listener) {
		this.barView = view;
		this.listener = listener;
		this.messageView = (TextView) view.findViewById(R.id.undobar_message);
		view.findViewById(R.id.undobar_button).setOnClickListener(new SwitchClickListener(6, this));
	}

	/** Shows the bar with message and token; immediate skips the fade in. */
	public void show(final boolean immediate, final CharSequence message, final Parcelable token) {
		this.token = token;
		this.message = message;
		final View bar = (View) barView;
		messageView.setText(message);
		((Handler) handler).removeCallbacks((Runnable) hideTask);
		((Handler) handler).postDelayed((Runnable) hideTask, HIDE_DELAY);
		animator.cancel();
		bar.setVisibility(View.VISIBLE);
		if (immediate) {
			bar.setAlpha(1.0F);
		} else {
			animator.alpha(1.0F).setDuration(bar.getResources().getInteger(android.R.integer.config_shortAnimTime));
		}
	}

	/** Hides the bar (the token stays until the caller drops it); immediate skips the fade out. */
	public void hide(final boolean immediate) {
		final View bar = (View) barView;
		animator.cancel();
		if (immediate) {
			bar.setAlpha(0.0F);
			bar.setVisibility(View.GONE);
		} else {
			animator.alpha(0.0F).setDuration(bar.getResources().getInteger(android.R.integer.config_shortAnimTime))
					.withEndAction(() -> bar.setVisibility(View.GONE));
		}
	}

	/** Shows the bar again with the message and token saved as "undo_message"/"undo_token". */
	public void restore(final Bundle savedState) {
		if (null != savedState) {
			final Parcelable token = savedState.getParcelable("undo_token");
			if (null != token) {
				show(true, savedState.getCharSequence("undo_message"), token);
			}
		}
	}
}
