package app.tasks;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.activity.l_2;
import androidx.appcompat.app.N_2;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.x0_2;
import androidx.core.widget.a_2;
import androidx.core.widget.g_2;
import androidx.emoji2.text.q_2;
import androidx.lifecycle.A_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.recyclerview.widget.U_2;
import androidx.recyclerview.widget.z_2;
import androidx.viewpager.widget.ViewPager;

import api.ApiConnection;
import api.ConnectionHost;
import api.FailureNotifier;

import clients.ApiClient;

import collections.EmptySets;

import com.android.billingclient.api.x_2;
import com.doomonafireball.betterpickers.numberpicker.NumberPickerErrorTextView;
import com.doomonafireball.betterpickers.radialtimepicker.RadialPickerLayout;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.textfield.TextInputLayout;
import com.rk.meldaro.widget.DropDownHost;
import com.rk.meldaro.widget.TimeModeAdapter;
import com.rk.meldaro.widget.WeakDataSetObserver;
import com.rk.meldaro.widget.statistics.CallbackHolder;
import com.rk.meldaro.widget.statistics.StatisticsCallback;
import com.rk.meldaro.widget.statistics.StatisticsLoader;
import com.rk.uchart.widget.BarChartWidget;

import compat.ConnectionRef;
import compat.ViewRegistry;

import dialogs.TimePickerDialog;

import drawable.StateDrawable;

import iteration.EntryIterator;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.locks.Lock;

import menu.MenuModel;

import sets.CollectedSet;

import sqlite.SqlDatabase;
import sqlite.SqlStatement;

import state.StateController;

import storage.TableObserver;
import storage.TableTracker;

import app.backup2.AnimationUtils2;

import support.AppVersion;

import app.billing2.WidgetUpdater;

/**
 * A background task (Runnable) that runs with a specific target.
 * */
public final class TaskRunner implements Runnable {

    /** The type of this task. */
    public final int kind;

    /** The target of this task. */
    public final Object target;

    /**
     * kind selects the branch in run, and target must be of the type that branch casts to, or run
     * throws ClassCastException. Any kind not matched, including negatives and values above 28,
     * treats target as a ViewPager.
     */
    public TaskRunner(final int kind, final Object target) {

        this.kind = kind;
        this.target = target;
    }

    @Override public final void run() {

        switch (kind) {

            case 0:
                BaseAutoCompleteTextView.updateState(
                        (BaseAutoCompleteTextView) target, false);
                break;

            case 1:
                ((RadialPickerLayout) target).v.setAmOrPmPressed(
                        ((RadialPickerLayout) target).D);
                ((RadialPickerLayout) target).v.invalidate();
                break;

            case 2:
                TimePickerDialog.updateState((TimePickerDialog) target, false);
                break;

            case 3:
                // Exceptions from the wrapped task are logged and not propagated. Errors still
                // propagate.
                try {
                    ((Runnable) target).run();
                } catch (Exception e) {
                    WidgetUpdater.logError("Executor",
                            "Background execution failure.", e);
                }
                break;

            case 4:
                ((BarChartWidget) target).requestLayout();
                break;

            case 5:
                ((StateController) target).setState(0);
                break;

            case 6:
                ((ApiConnection) target).process();
                break;

            case 7: {
                final ApiClient logger =
                        ((ApiConnection) ((ConnectionRef) target).connection).client;
                logger.disconnect(logger.getClass().getName() + " disconnecting "
                        + "because it was signed out.");
                break;
            }

            case 8:
                ((FailureNotifier) target).listener.onFailure(
                        new ConnectionResult(4));
                break;

            case 9:
                // Running kind 9 always throws NullPointerException.
                throw null;

            case 10: {

                final Lock lock = ((TableTracker) target).database.lock.readLock();
                Set tablesToSync;

                lock.lock();
                tablesToSync = EmptySets.EMPTY;

                try {

                    if (((TableTracker) target).ensureInitialized()) {

                        // The flag is cleared before the transaction check. If a transaction is
                        // already open, this run returns without querying, and the flag stays
                        // false until something sets it again.
                        if (((TableTracker) target).pendingRefresh
                                .compareAndSet(true, false)) {

                            if (((TableTracker) target)
                                    .database.openHelper().writableDatabase().inTransaction()) {
                                return;
                            }

                            final SqlDatabase database;

                            database = ((TableTracker) target)
                                    .database.openHelper().writableDatabase();

                            // Reading the modified ids and running the cleanup statement in
                            // queryInvalidatedIds happen inside one transaction. Either both take
                            // effect or neither does.
                            database.beginTransaction();

                            try {

                                tablesToSync = queryInvalidatedIds();
                                database.setTransactionSuccessful();

                            } finally {

                                database.endTransaction();
                            }
                        }

                    } else {
                        return;
                    }

                } catch (final IllegalStateException e) {

                    Log.e("ROOM",
                            "Cannot run invalidation tracker. "
                                    + "Is the db closed?",
                            e);

                    tablesToSync = EmptySets.EMPTY;

                } catch (final SQLiteException e) {

                    Log.e("ROOM",
                            "Cannot run invalidation tracker. "
                                    + "Is the db closed?",
                            e);

                    tablesToSync = EmptySets.EMPTY;

                } finally {

                    lock.unlock();
                }

                // Observers are notified after the read lock is released. Only the observer map's
                // own monitor is held while iterating, so adding or removing observers waits until
                // every observer has been called.
                if (!tablesToSync.isEmpty()) {

                    final TableTracker parentTracker;

                    parentTracker = ((TableTracker) target);

                    synchronized (parentTracker.observers) {

                        final EntryIterator entries;

                        entries = (EntryIterator) parentTracker.observers.iterator();

                        while (entries.hasNext()) {
                            ((TableObserver) ((Map.Entry) entries.next())
                                    .getValue()).onInvalidated(tablesToSync);
                        }
                    }
                }

                break;
            }

            case 11:
            // Only these two exact messages are swallowed. Any other IllegalStateException or
            // NullPointerException is rethrown.
            try {
                l_2.x((l_2) target);
            } catch (IllegalStateException e) {
                if (!TextUtils.equals(e.getMessage(),
                        "Can not perform this action after onSaveInstanceState")) {
                    throw e;
                }
            } catch (NullPointerException e) {
                if (!TextUtils.equals(e.getMessage(), "Attempt to invoke " +
                        "virtual method 'android.os.Handler android.app" +
                        ".FragmentHostCallback.getHandler()' on a null object " +
                        "reference")) {
                    throw e;
                }
            }
                break;

            case 12: {

                final Window.Callback wrapped = ((N_2) target).k;
                final Menu m = ((N_2) target).t0();
                final MenuModel builder;

                if (m instanceof MenuModel) {
                    builder = (MenuModel) m;
                } else {
                    builder = null;
                }

                if (builder != null) {
                    // Change dispatch is paused while the menu is cleared and rebuilt. The finally
                    // block resumes it even if a callback throws.
                    builder.stopDispatchingChanges();
                }

                try {

                    m.clear();

                    // If either callback declines, the menu is left empty rather than partly
                    // built.
                    if (!wrapped.onCreatePanelMenu(0, m) ||
                            !wrapped.onPreparePanel(0, null, m)) {
                        m.clear();
                    }

                } finally {

                    if (builder != null) {
                        builder.startDispatchingChanges();
                    }
                }

                break;
            }

            case 13:
                ((x0_2) target).t = null;
                ((x0_2) target).drawableStateChanged();
                break;

            case 14:
                ((Toolbar) target).v();
                break;

            case 15: {
                // Runs once per animation frame and reposts itself until w is cleared.
                if (((g_2) target).w) {

                    // The first frame resets the timing: start and last-frame time are both now,
                    // and g = -1 means no stop time is set.
                    if (((g_2) target).u) {

                        ((g_2) target).u = false;
                        final long start = AnimationUtils.currentAnimationTimeMillis();
                        ((g_2) target).i.e = start;
                        ((g_2) target).i.g = -1L;
                        ((g_2) target).i.f = start;
                        ((g_2) target).i.h = 0.5F;
                    }

                    final a_2 scroller = ((g_2) target).i;

                    // Stop once the scroll has run out or can no longer move.
                    if (scroller.g > 0L
                            && AnimationUtils.currentAnimationTimeMillis() > scroller.g + scroller.i
                            || ! ((g_2) target).e()) {

                        ((g_2) target).w = false;
                        return;
                    }

                    // A single ACTION_CANCEL is sent to k the first time only, guarded by v.
                    if (((g_2) target).v) {
                        ((g_2) target).v = false;
                        final long now;
                        now = SystemClock.uptimeMillis();
                        final MotionEvent e = MotionEvent.obtain(now, now,
                                MotionEvent.ACTION_CANCEL, 0, 0, 0);
                        ((g_2) target).k.onTouchEvent(e);
                        e.recycle();
                    }

                    // f is the last-frame time set above. Zero means the timing was never started.
                    if (scroller.f == 0) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }

                    // The delta scales with the elapsed time since the last frame and with the
                    // factor 4t - 4t². The factor is 0 at t = 0 and t = 1 and peaks at 1 when t =
                    // 0.5. Example: 16 ms elapsed, t = 0.5, scroller.d = 2 gives x = 16 × 1 × 2 =
                    // 32.
                    final long now = AnimationUtils.currentAnimationTimeMillis();
                    final float t = scroller.a(now);
                    final long delta = now - scroller.f;
                    scroller.f = now;
                    final int x = (int) (delta * (t * 4.0F + -4.0F * t * t)
                            * scroller.d);

                    ((g_2) target).y.scrollListBy(x);
                    final WeakHashMap views = ViewRegistry.views;
                    ((g_2) target).k.postOnAnimation(this);
                }

                break;
            }

            case 16:
                flushPending();
                break;

            case 17: {
                final androidx.recyclerview.widget.n_2 animator;

                animator = (androidx.recyclerview.widget.n_2) target;

                switch (animator.A) {

                    // Falling through is intended. State 1 cancels the running animation and then
                    // takes the state 2 path. Both end in state 3, animating from the current
                    // value to 0 over 500 ms. Any other state is left untouched.
                    case 1:
                        animator.z.cancel();
                    case 2:
                        animator.A = 3;
                        final ValueAnimator a = animator.z;
                        a.setFloatValues((Float) a.getAnimatedValue(), 0.0F);
                        a.setDuration(500);
                        a.start();
                    default:

                        // Do not modify the state in any other case
                }

                break;
            }

            case 18: {

                if (((z_2) target).c_2 == null) {
                    return;
                }

                final long currentTime = System.currentTimeMillis();
                // B equal to Long.MIN_VALUE means no scroll is in progress, so the first frame
                // passes a deltaTime of 0.
                final long deltaTime = ((z_2) target).B == Long.MIN_VALUE
                        ? 0 : currentTime - ((z_2) target).B;

                final U_2
                        lm = ((z_2) target).r.getLayoutManager();

                if (((z_2) target).A == null) {
                    ((z_2) target).A = new Rect();
                }

                final View dragged = ((z_2) target).c_2.a;
                final RecyclerView parent = lm.b;

                if (parent == null) {
                    ((z_2) target).A.set(0, 0, 0, 0);
                } else {
                    ((z_2) target).A.set(parent.N(dragged));
                }

                final int scrollX, scrollY;

                if (lm.d()) {

                    // The edge case of the dragged view's left offset, j + h. Example: j = 10, h =
                    // -30 gives left = -20. With A.left = 0 and left padding 8, overdrag is -28,
                    // so scrollX = -28. Scrolling toward the start happens only when moving that
                    // way (h < 0) past the padded edge.
                    final int left = (int) (((z_2) target).j
                            + ((z_2) target).h);
                    int overdrag = left
                            - ((z_2) target).A.left
                            - ((z_2) target).r.getPaddingLeft();

                    if (((z_2) target).h < 0 && overdrag < 0) {

                        scrollX = overdrag;

                    } else if (((z_2) target).h > 0) {

                        // Toward the end, overdrag measures how far the view's right edge, plus
                        // its decoration, passes the padded right bound. Only a positive excess
                        // scrolls.
                        overdrag = left + ((z_2) target).c_2.a
                                .getWidth() + ((z_2) target).A.right
                                - (((z_2) target).r.getWidth()
                                - ((z_2) target).r.getPaddingRight());

                        scrollX = overdrag > 0 ? overdrag : 0;

                    } else {

                        scrollX = 0;
                    }

                } else {
                    scrollX = 0;
                }

                if (lm.e()) {

                    final int top = (int) (((z_2) target).k
                            + ((z_2) target).i);
                    int overdrag = top
                            - ((z_2) target).A.top
                            - ((z_2) target).r.getPaddingTop();

                    if (((z_2) target).i < 0 &&
                            overdrag < 0) {

                        scrollY = overdrag;

                    } else if (((z_2) target).i > 0) {

                        overdrag = top + ((z_2) target).c_2.a
                                .getHeight() + ((z_2) target).A.bottom
                                - (((z_2) target).r.getHeight()
                                - ((z_2) target).r.getPaddingBottom());

                        scrollY = overdrag > 0 ? overdrag : 0;

                    } else {

                        scrollY = 0;
                    }

                } else {
                    scrollY = 0;
                }

                int i = scrollX;
                if (i != 0) {
                    final int width = ((z_2) target).c_2.a.getWidth();
                    ((z_2) target).r.getWidth();
                    i = ((z_2) target).m.d(((z_2) target).r, width, i, deltaTime);
                }

                int y = scrollY;
                if (y != 0) {
                    final int height = ((z_2) target).c_2.a.getHeight();
                    ((z_2) target).r.getHeight();
                    y = ((z_2) target).m.d(((z_2) target).r, height, y, deltaTime);
                }

                // While scrolling, the start time is kept from the first frame and the task
                // reposts itself. When nothing scrolls, B is reset so the next drag starts its
                // timing fresh.
                if (i != 0 || y != 0) {

                    if (((z_2) target).B == Long.MIN_VALUE) {
                        ((z_2) target).B = currentTime;
                    }

                    ((z_2) target).r.scrollBy(i, y);
                    if (((z_2) target).c_2 != null) {
                        ((z_2) target).n(((z_2) target).c_2);
                    }

                    ((z_2) target).r.removeCallbacks(
                            ((z_2) target).s);
                    final WeakHashMap views = ViewRegistry.views;
                    ((z_2) target).r.postOnAnimation(this);

                } else {

                    ((z_2) target).B = Long.MIN_VALUE;
                }

                break;

            }

            case 19:

                ((StaggeredGridLayoutManager) target).I0();

                break;

            case 20: {

                final com.android.billingclient.api.n_2 pending;

                pending = ((com.android.billingclient.api.n_2) target);
                final com.android.billingclient.api.a_2 client = pending.b;
                final com.android.billingclient.api.e params =
                        x_2.l;

                client.n(0);
                client.w(24, 6, params);
                pending.a(params);

                break;
            }

            case 21: {

                ((NumberPickerErrorTextView) target).j.removeCallbacks(
                        ((NumberPickerErrorTextView) target).i);

                Animation anim = AnimationUtils.loadAnimation(
                        ((NumberPickerErrorTextView) target).getContext(),
                        android.R.anim.fade_out);

                anim.setAnimationListener(
                        new com.doomonafireball.betterpickers.numberpicker.b_2(
                                (NumberPickerErrorTextView) target));

                ((NumberPickerErrorTextView) target).startAnimation(anim);

                break;
            }

            case 22:

                ((TextInputLayout) target).k.o.performClick();
                ((TextInputLayout) target).k.o.jumpDrawablesToCurrentState();

                break;

            case 23: {
                DropDownHost v;
                // The owner is held weakly. If it has been collected, or has no adapter, nothing
                // is updated.
                v = (DropDownHost) ((WeakDataSetObserver) target).ownerRef.get();

                if (v != null && v.adapter != null) {
                    v.setItemCount(v.adapter.getCount());
                }

                break;
            }

            case 24: {

                TimeModeAdapter ta =
                        (TimeModeAdapter) target;
                Context context = ta.context;
                ta.refreshDay();

                break;
            }

            case 25: {

                final com.google.android.material.datepicker.c holder;
                holder = (com.google.android.material.datepicker.c) target;

                ((Handler) holder.c).removeCallbacks(
                        (TaskRunner) holder.g);
                holder.d(false);

                break;
            }

            case 26:

                ((View) target).setFocusable(true);

                break;

            case 27: {

                final StatisticsLoader l;
                l = (StatisticsLoader) target;
                StatisticsCallback c;

                // Drains the queue until poll returns null. A failing onStart is caught, including
                // Errors, and reported as 202 with the error. The loop continues with the next
                // callback. Success is reported as 201.
                while ((c = (StatisticsCallback) l.callbacks.poll()) != null) {

                    final CallbackHolder h = new CallbackHolder();
                    h.callback = c;

                    int what;

                    try {

                        c.onStart();
                        what = 201;

                    } catch (Throwable e) {

                        final Executor executor = StatisticsLoader.executor;
                        Log.e("com.rk.meldaro.widget.statistics.p",
                                "Error while executing task.", e);

                        h.error = e;
                        what = 202;
                    }

                    l.handler.sendMessage(
                            l.handler.obtainMessage(what, h));
                }

                // 203 is sent exactly once per run, after the queue is empty, even if it was empty
                // from the start.
                l.handler.sendEmptyMessage(203);
                break;
            }

            case 28:

                ((StateDrawable) target).setActive(true);
                ((StateDrawable) target).invalidateSelf();

                break;

            default: {

                final ViewPager p = (ViewPager) target;

                p.setScrollState(ViewPager.SCROLL_STATE_IDLE);
                p.s();

                break;
            }
        }
    }

    public TaskRunner(ConnectionHost app, com.android.billingclient.api.p_2 target) {

        this.target = target;
        this.kind = 9;
    }

    /**
     * Collects the first column, as int, of every row still marked invalidated = 1. The cursor is
     * closed on both the normal and the failing path. The cleanup statement runs only when at
     * least one id was found. If none were found, cleanupStatement is never touched, even when it
     * is null.
     */
    public CollectedSet queryInvalidatedIds() {
        final TableTracker tracker = (TableTracker) target;
        final CollectedSet invalidated = new CollectedSet();

        Cursor cursor = tracker.database.query(
                new q_2(
                        "SELECT * FROM "
                                + "room_table_modification_log WHERE invalidated = 1;"),
                null);

        try {

            while (cursor.moveToNext()) {
                invalidated.add(cursor.getInt(0));
            }

        } catch (Throwable e) {

            try {
                throw e;
            } finally {
                AnimationUtils2.closeFinally(cursor, e);
            }
        }

        AnimationUtils2.closeFinally(cursor, null);

        AppVersion.freeze(invalidated);

        // A missing cleanup statement is an error only when there are rows to clear.
        if (!invalidated.backing.isEmpty()) {

            if (((TableTracker) target).cleanupStatement
                    == null) {
                throw new IllegalStateException(
                        "Required value was null.".toString());
            }

            final SqlStatement supportDB;

            supportDB = ((TableTracker) target).cleanupStatement;

            if (supportDB == null) {
                throw new IllegalArgumentException(
                        "Required value was null.".toString());
            }

            supportDB.execute();
        }

        return invalidated;
    }

    /**
     * The pending value is read and replaced by the A_2.k marker in one step under data.a. A value
     * stored after the swap is kept for the next flush. data.i runs outside the lock.
     */
    private final void flushPending() {
        final A_2 data = (A_2) target;
        Object newValue;

        synchronized (data.a) {

            newValue = data.f;
            data.f = A_2.k;
        }

        data.i(newValue);
    }

}
