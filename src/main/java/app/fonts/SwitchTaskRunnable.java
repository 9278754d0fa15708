/*
 * Runs one of several small deferred actions, chosen by the int passed at construction and fed by
 * three untyped object slots whose meaning changes with that int. Depending on the choice it calls
 * a Callable and posts the result to a Handler, applies a view transition and starts an animator,
 * removes a pending fragment record, forwards billing or work calls, waits on a future and reports
 * it, syncs constraint-proxy receivers from an intent, or enqueues a work token. The caller must
 * fill the slots with the runtime types the chosen case casts to.
 */
package app.fonts;

import app.anim.TransitionHelper;
import app.anim.TransitionOptions;
import app.billing.EventListener;
import app.billing2.TaskHelper;
import app.billing2.WorkDependencyDao;
import app.billing2.WorkId;
import app.concurrent.ResultFuture;
import app.effects.StringUtils;
import app.log.WorkLog;
import app.pm.ComponentToggler;
import app.remote.RemoteViewsHelper;
import app.util.ResultConsumer;
import app.work.ExecutionCallback;
import app.work.StatisticsTaskRunner;
import app.work.WorkToken;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import androidx.emoji2.text.q_2;
import androidx.fragment.app.b0_2;
import androidx.fragment.app.h0_2;
import androidx.fragment.app.i_2;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryChargingProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$BatteryNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$NetworkStateProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxy$StorageNotLowProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.android.billingclient.api.h_2;
import com.android.billingclient.api.s_2;
import com.google.android.gms.internal.play_billing.w0_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public final class SwitchTaskRunnable implements Runnable {
    // Selects which of the actions below run() performs.
    public final int type;

	/**
	 * The slots hold no fixed meaning; a value of the wrong type only fails, with
	 * ClassCastException, when run() reaches its case.
	 */
	public Object target, argument, holder;

	public SwitchTaskRunnable(int type) {
		this.type = type;
	}
	
	/**
	 * Fixes type to 1, so run() applies endInfo to the view before starting the animator.
	 */
	public SwitchTaskRunnable(View view, TransitionOptions options, TaskHelper endInfo, ValueAnimator animator) {
		this.type = 1;
		target = view;
		argument = endInfo;
		holder = animator;
	}

	/**
	 * Fixes type to 2, storing the list and record where case 2 casts them.
	 */
	public SwitchTaskRunnable(i_2 fragmentManager, ArrayList<h0_2> arrayList, h0_2 fragmentRecord) {
        this.type = 2;
        holder = fragmentManager;
		target = arrayList;
		argument = fragmentRecord;
	}

	/**
	 * General form; the objects given must match the casts made by the case for this type.
	 */
	public SwitchTaskRunnable(Object target, Object argument, Object holder, int type) {
        this.type = type;
		this.target = target;
		this.argument = argument;
		this.holder = holder;
	}

	@Override
	public final void run() {
		switch (type) {
		case 0: {
			Object result = null;

			// If call() throws, the exception is dropped and a null result is still posted, so the
			// consumer is reached either way.
			try {
				result = ((Callable<?>) target).call();
			} catch (Exception ignored) {
			}

			((Handler) holder).post(new w0_2((ResultDispatcher) (ResultConsumer) argument, 2, result));
			break;
		}

		case 1:
			TransitionHelper.apply((View) target, (TaskHelper) argument);
			((ValueAnimator) holder).start();
			break;

		case 2:
			List<h0_2> awaitingRemovedViews = ((List<h0_2>) target);

			// The removal and the notification happen only while the record is still listed, so a
			// second run for the same record does nothing.
			if (awaitingRemovedViews.contains((h0_2) argument)) {
				awaitingRemovedViews.remove((h0_2) argument);
				((i_2) holder).getClass();
				StringUtils.notifyRemoved(((h0_2) argument).c.P, ((h0_2) argument).a);
			}

			break;

		case 3:
			((b0_2) target).getClass();
			b0_2.g((Rect) holder, (View) argument);
			break;

		case 4:
			((s_2) target).B((h_2) argument, (EventListener) holder);
			break;

		case 5:
			((s_2) target).A((q_2) argument, (WorkDependencyDao) holder);
			break;

		case 6: {
			boolean z = true;

			// Starts as true, so an interrupted wait or a failed future still reports true to the
			// callback.
			try {
				z = (Boolean) ((ResultFuture) holder).get();
			} catch (InterruptedException | ExecutionException ignored) {
			}

			((ExecutionCallback) target).onExecuted((WorkId) argument, z);
			break;
		}

		case 7: {
            final BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) holder;
            final Context context = (Context) argument;
            final Intent intent = (Intent) target;

            // The finally block releases the pending broadcast result even if reading extras or
            // toggling components throws.
            try {
				// A missing extra reads as false, which disables the matching proxy receiver.
				boolean enabled = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
				boolean enabled1 = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
				boolean enabled2 = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
				boolean enabled3 = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
				WorkLog manager = WorkLog.get();

				int i = ConstraintProxyUpdateReceiver.a;
				manager.getClass();

				ComponentToggler.setEnabled(context, ConstraintProxy$BatteryNotLowProxy.class, enabled);
				ComponentToggler.setEnabled(context, ConstraintProxy$BatteryChargingProxy.class, enabled1);
				ComponentToggler.setEnabled(context, ConstraintProxy$StorageNotLowProxy.class, enabled2);
				ComponentToggler.setEnabled(context, ConstraintProxy$NetworkStateProxy.class, enabled3);
			} finally {
				pendingResult.finish();
			}
			break;
		}

		// Any type not matched above, such as 8 or higher, enqueues the token with the helper on
		// the runner's executor.
		default:
			((StatisticsTaskRunner) target).executor.enqueue((WorkToken) argument, (RemoteViewsHelper) holder);
			break;
		}

	}
}
