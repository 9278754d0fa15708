/*
 * Wraps one deferred call as a Runnable: a constructor stores a target, an int argument and a
 * kind, and run() casts the target by kind and passes the argument on. The list constructor always
 * builds kind 2, and any kind other than 0, 1 or 2 treats the target as a SystemForegroundService.
 */
package app.fonts;

import androidx.emoji2.text.i_2;
import androidx.work.impl.foreground.SystemForegroundService;

import java.util.ArrayList;
import java.util.List;

import backup2.Checks;
import app.color.ColorMath;
import tasks.DeferredAction;

/**
 * Runnable that hands its int argument to a target chosen by kind.
 */
public final class CallbackRunnable implements Runnable {
    public final Object target;
    public final int arg;
    public final int kind;

	public CallbackRunnable(Object target, int arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
		// The target's runtime type must match kind, or the cast throws ClassCastException.
		switch (kind) {
			case 0:
				ColorMath cm = (ColorMath) ((com.google.gson.internal.e) target).j;
				if (null != cm) cm.update(arg);
				break;
			case 1:
				((DeferredAction) target).perform(arg);
				break;
			case 2:
				ArrayList<i_2> list = (ArrayList<i_2>) target;
				final int length = list.size();
				// Only load state 1 calls a() on the callbacks, in list order.
				if (arg != 1) {
					for (int i = 0; i < length; i++) {
						list.get(i).getClass();
					}
				} else {
					for (int i = 0; i < length; i++) {
						list.get(i).a();
					}
				}
				break;
			default:
				SystemForegroundService service = (SystemForegroundService) target;
				service.m.cancel(arg);
		}

	}
    public CallbackRunnable(List<i_2> initCallbacks,
							int loadState,
							Throwable callbackException) {
		kind = 2;
        Checks.checkNotNull(initCallbacks, "initCallbacks cannot be null");
        // Copying means later changes to the caller's list do not change what run() visits.
        target = new ArrayList<i_2>(initCallbacks);
        arg = loadState;
    }

}
