package com.google.android.material.datepicker;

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
import com.rk.meldaro.widget.UndoListener;

/**
 * Undo bar: a view (layout undo_bar) with a message and an undo button. f(..) shows it with a
 * message and a token; it hides itself after a while, and undo hands the token to the listener d.
 * Made by AnimationUtils3.animateView.
 */
public final class c {
	public static final long HIDE_DELAY = 5000L;

	/** The bar view. */
	public final Object a;
	public final TextView b;
	/** Handler that runs the hide runnable g. */
	public final Object c = new Handler(Looper.getMainLooper());
	/** The UndoListener given the token on undo. */
	public final Object d;
	/** The token (Parcelable) to restore. */
	public Object e;
	/** The message (CharSequence) shown. */
	public Object f;
	/** Hides the bar (TaskRunner 25). */
	public final Object g = new TaskRunner(25, this);
	public ViewPropertyAnimator h;

	public c(final View view, final UndoListener listener) {
		this.a = view;
		this.d = listener;
		this.b = (TextView) view.findViewById(R.id.undobar_message);
		view.findViewById(R.id.undobar_button).setOnClickListener(new SwitchClickListener(6, this));
	}

	/** Shows the bar with message and token; immediate skips the fade in. */
	public void f(final boolean immediate, final CharSequence message, final Parcelable token) {
		this.e = token;
		this.f = message;
		final View bar = (View) a;
		b.setText(message);
		((Handler) c).removeCallbacks((Runnable) g);
		((Handler) c).postDelayed((Runnable) g, HIDE_DELAY);
		h.cancel();
		bar.setVisibility(View.VISIBLE);
		if (immediate) {
			bar.setAlpha(1.0F);
		} else {
			h.alpha(1.0F).setDuration(bar.getResources().getInteger(android.R.integer.config_shortAnimTime));
		}
	}

	/** Hides the bar (the token stays until the caller drops it); immediate skips the fade out. */
	public void d(final boolean immediate) {
		final View bar = (View) a;
		h.cancel();
		if (immediate) {
			bar.setAlpha(0.0F);
			bar.setVisibility(View.GONE);
		} else {
			h.alpha(0.0F).setDuration(bar.getResources().getInteger(android.R.integer.config_shortAnimTime))
					.withEndAction(() -> bar.setVisibility(View.GONE));
		}
	}

	/** Shows the bar again with the message and token saved as "undo_message"/"undo_token". */
	public void c(final Bundle savedState) {
		if (null != savedState) {
			final Parcelable token = savedState.getParcelable("undo_token");
			if (null != token) {
				f(true, savedState.getCharSequence("undo_message"), token);
			}
		}
	}
}
