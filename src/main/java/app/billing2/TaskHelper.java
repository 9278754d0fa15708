package app.billing2;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;

import androidx.work.impl.WorkDatabase;

import backends.Backend;
import callbacks.CallbacksListener;
import common.CardViewIds;
import common.QueryStatement;
import app.compat.ActionMenuCallback;
import content.BaseLoader;
import app.meldaro.db.TagContract;
import app.meldaro.db.TimeRecordContract;
import delivery.LogTransport;
import dialogs.DialogOwner;
import events.ValueStore;
import formats.PayloadFormat;
import geometry.EdgeInsets;
import app.loaders.QueryLoader;
import records.LatestRecord;
import runtime.DeliveryRuntime;
import runtime.Destination;
import text.InputWatcher;
import text.WatcherEditableFactory;
import transform.EventTransformer;
import app.stats.ui.LoaderActivity;

import com.android.billingclient.api.w_2;
import com.google.android.gms.internal.play_billing.V1_2;
import com.google.android.gms.internal.play_billing.X1_2;
import com.google.android.gms.internal.play_billing.b2_2;
import com.google.android.gms.internal.play_billing.f2_2;
import com.google.android.gms.internal.play_billing.l2_2;
import com.google.android.gms.internal.play_billing.m2_2;
import com.google.android.gms.internal.play_billing.p2_2;
import com.google.android.gms.internal.play_billing.q2_2;
import com.google.android.gms.internal.play_billing.r0_2;

import java.util.ArrayList;
import java.util.Set;

/**
 * One class serves unrelated roles. Each constructor fixes kind and what primary and secondary
 * hold, and methods cast those fields to their role's types, so calling a method built for another
 * kind throws ClassCastException.
 */
public final class TaskHelper implements androidx.core.widget.j_2, w_2, CallbacksListener {
    // Selects which of the roles this instance plays; primary and secondary hold that role's state
    public final int kind;
    public Object primary;
    public Object secondary;

    /**
     * Kind 0 keeps the database in primary for loadTags.
     */
    public TaskHelper(WorkDatabase database) {
        this.kind = 0;
        this.primary = database;
        this.secondary = new EntityAdapter(database, 6);
        new SharedStatement(database, 16);
    }

    /**
     * Returns each distinct tag of the work spec, in cursor order, with null tag values kept as
     * null entries. A null id is bound as SQL NULL, which matches no rows under "=". Cursor and
     * statement are released on success and on failure.
     */
    public ArrayList loadTags(String workSpecId) {
        QueryStatement statement = QueryStatement.acquire("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?", 1);
        if (workSpecId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(workSpecId, 1);
        }
        WorkDatabase workDatabase = (WorkDatabase) this.primary;
        workDatabase.b();
        Cursor cursor = workDatabase.n(statement, null);
        try {
            ArrayList tags = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                tags.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
            cursor.close();
            statement.release();
            return tags;
        } catch (Throwable th) {
            cursor.close();
            statement.release();
            throw th;
        }
    }

    public TaskHelper(EditText editText) {
        this.kind = 2;
        this.primary = editText;
        InputWatcher watcher = new InputWatcher(editText);
        this.secondary = watcher;
        editText.addTextChangedListener(watcher);
        // Double-checked lock, so the shared factory is built once per process however many fields
        // are set up.
        if (WatcherEditableFactory.instance == null) {
            synchronized (WatcherEditableFactory.lock) {
                if (WatcherEditableFactory.instance == null) {
                    WatcherEditableFactory factory = new WatcherEditableFactory();
                    try {
                        // Loaded without initializing the class. When the lookup fails, the
                        // factory is still installed.
                        WatcherEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher",
                                false, WatcherEditableFactory.class.getClassLoader());
                    } catch (Throwable ignored) {
                        // the watcher class stays unset when it can't be loaded
                    }
                    WatcherEditableFactory.instance = factory;
                }
            }
        }
        editText.setEditableFactory(WatcherEditableFactory.instance);
    }

    /**
     * Fades secondaryView in; showPrimary switches without animation.
     */
    public void showSecondary() {
        switchView((View) ((CardViewIds) this.primary).secondaryView, true);
    }

    /**
     * At least one of content, primaryView or secondaryView must be visible, checked in that
     * order. The first visible one becomes secondary and the others are hidden; if none is visible
     * this throws IllegalStateException.
     */
    public TaskHelper(CardViewIds cardViewIds) {
        this.kind = 7;
        this.primary = cardViewIds;
        ((View) cardViewIds.content).getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        int visibility = ((View) cardViewIds.content).getVisibility();
        // Hidden views use GONE (8), or INVISIBLE (4) when the invisible flag is set, so they keep
        // their layout space.
        int i = 8;
        // Keep the currently visible view and hide the other two
        if (visibility == 0) {
            this.secondary = (View) cardViewIds.content;
            View view = (View) cardViewIds.primaryView;
            if (cardViewIds.invisible) {
                i = 4;
            }
            view.setVisibility(i);
            View view2 = (View) cardViewIds.secondaryView;
            // secondaryView is optional; when it is null only the other view needs hiding.
            if (view2 == null) {
                return;
            }
            view2.setVisibility(i);
        } else if (((View) cardViewIds.primaryView).getVisibility() == 0) {
            this.secondary = (View) cardViewIds.primaryView;
            View view4 = (View) cardViewIds.content;
            if (cardViewIds.invisible) {
                i = 4;
            }
            view4.setVisibility(i);
            View view5 = (View) cardViewIds.secondaryView;
            if (view5 == null) {
                return;
            }
            view5.setVisibility(i);
        } else {
            View view7 = (View) cardViewIds.secondaryView;
            if (view7 != null && view7.getVisibility() == 0) {
                this.secondary = (View) cardViewIds.secondaryView;
                View view8 = (View) cardViewIds.content;
                if (cardViewIds.invisible) {
                    i = 4;
                }
                view8.setVisibility(i);
                View view9 = (View) cardViewIds.primaryView;
                if (cardViewIds.invisible) {
                    i = 4;
                }
                view9.setVisibility(i);
                return;
            }
            throw new IllegalStateException("Couldn't find visible view");
        }
    }

    public TaskHelper(LoaderActivity loaderActivity) {
        this.kind = 8;
        this.secondary = loaderActivity;
    }

    @Override
    public BaseLoader onCreateLoader(int i, Bundle bundle) {
        Uri recordsUri = TimeRecordContract.CONTENT_URI;
        Uri[] uris = {recordsUri, TagContract.CONTENT_URI};
        LoaderActivity loaderActivity = (LoaderActivity) this.secondary;
        // The LIMIT 1 in the sort order leaves at most the newest row by e_date.
        return new QueryLoader(loaderActivity, recordsUri, null, null, "e_date DESC LIMIT 1", uris);
    }

    /**
     * Does nothing when view is already current. The old view is hidden and the new one shown at
     * once either way; animate only adds a fade-in of the new view from alpha 0, after cancelling
     * running animations on both.
     */
    public void switchView(View view, boolean animate) {
        View current = (View) this.secondary;
        if (current == view) {
            return;
        }
        CardViewIds cardViewIds = (CardViewIds) this.primary;
        int i = 8;
        if (animate) {
            current.animate().cancel();
            view.animate().cancel();
            view.setAlpha(0.0f);
            view.animate().alpha(1.0f);
            if (cardViewIds.invisible) {
                i = 4;
            }
        } else if (cardViewIds.invisible) {
            i = 4;
        }
        current.setVisibility(i);
        view.setVisibility(0);
        // secondary always tracks the shown view, so the next switch knows which one to hide.
        this.secondary = view;
    }

    public void showPrimary() {
        switchView((View) ((CardViewIds) this.primary).primaryView, false);
    }

    /**
     * Null events are ignored. Any failure while building or sending is logged under BillingLogger
     * and swallowed, so callers never see it.
     */
    public void logV1Event(V1_2 event) {
        if (event == null) {
            return;
        }
        try {
            l2_2 x = m2_2.v();
            x.e((f2_2) this.primary);
            x.d();
            m2_2.p((m2_2) x.j, event);
            ((ActionMenuCallback) this.secondary).logBillingEvent((m2_2) x.b());
        } catch (Throwable th) {
            r0_2.g("BillingLogger", "Unable to log.", th);
        }
    }

    public void logX1Event(X1_2 event) {
        if (event == null) {
            return;
        }
        try {
            l2_2 x = m2_2.v();
            x.e((f2_2) this.primary);
            x.d();
            m2_2.q((m2_2) x.j, event);
            ((ActionMenuCallback) this.secondary).logBillingEvent((m2_2) x.b());
        } catch (Throwable th) {
            r0_2.g("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Unlike logV1Event, this method has no null check, so the event goes to the builder as given.
     */
    public void logB2Event(b2_2 event) {
        try {
            l2_2 x = m2_2.v();
            x.e((f2_2) this.primary);
            x.d();
            m2_2.r((m2_2) x.j, event);
            m2_2 message = (m2_2) x.b();
            ((ActionMenuCallback) this.secondary).logBillingEvent(message);
        } catch (Throwable th) {
            r0_2.g("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Two colors, placed at positions 0 and 1.
     */
    public TaskHelper(int startColor, int endColor) {
        this.kind = 9;
        this.primary = new int[]{startColor, endColor};
        this.secondary = new float[]{0.0f, 1.0f};
    }

    /**
     * Three colors at 0, 0.5 and 1, so the center color sits midway.
     */
    public TaskHelper(int startColor, int centerColor, int endColor) {
        this.kind = 9;
        this.primary = new int[]{startColor, centerColor, endColor};
        this.secondary = new float[]{0.0f, 0.5f, 1.0f};
    }

    /**
     * positions needs at least as many entries as colors, or get throws IndexOutOfBoundsException.
     * Extra positions are ignored, and null elements fail on unboxing.
     */
    public TaskHelper(ArrayList colors, ArrayList positions) {
        this.kind = 9;
        int size = colors.size();
        this.primary = new int[size];
        this.secondary = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.primary)[i] = ((Integer) colors.get(i)).intValue();
            ((float[]) this.secondary)[i] = ((Float) positions.get(i)).floatValue();
        }
    }

    @Override
    public void onLoadFinished(BaseLoader loader, Object obj) {
        Cursor cursor = (Cursor) obj;
        Cursor previous = (Cursor) this.primary;
        if (previous != cursor) {
            if (previous != null) {
                previous.close();
            }
            this.primary = cursor;
        }
        if (cursor.moveToFirst()) {
            LatestRecord record = new LatestRecord();
            record.value = ((Cursor) this.primary).getLong(5);
            ((LoaderActivity) this.secondary).controller.post(record);
        }
    }

    @Override
    public String toString() {
        // Only kind 1 has its own text, showing both insets; every other kind uses the Object
        // form.
        switch (kind) {
            case 1:
                return "Bounds{lower=" + (EdgeInsets) primary + " upper=" + (EdgeInsets) secondary + "}";
            default:
                return super.toString();
        }
    }

    @Override
    public void onLoaderReset(BaseLoader loader) {
        ValueStore store = ((LoaderActivity) this.secondary).controller.store;
        synchronized (store.values) {
            LatestRecord.class.cast(store.values.remove(LatestRecord.class));
        }
        Cursor cursor = (Cursor) this.primary;
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * As in logB2Event, a null event is not filtered out here.
     */
    public void logP2Event(p2_2 event) {
        try {
            ActionMenuCallback actionMenuCallback = (ActionMenuCallback) this.secondary;
            l2_2 x = m2_2.v();
            x.e((f2_2) this.primary);
            x.d();
            m2_2.t((m2_2) x.j, event);
            actionMenuCallback.logBillingEvent((m2_2) x.b());
        } catch (Throwable th) {
            r0_2.g("BillingLogger", "Unable to log.", th);
        }
    }

    public void logQ2Event(q2_2 event) {
        if (event == null) {
            return;
        }
        try {
            l2_2 x = m2_2.v();
            x.e((f2_2) this.primary);
            x.d();
            m2_2.u((m2_2) x.j, event);
            ((ActionMenuCallback) this.secondary).logBillingEvent((m2_2) x.b());
        } catch (Throwable th) {
            r0_2.g("BillingLogger", "Unable to log.", th);
        }
    }

    /**
     * Kind 5 holds either an Animator in secondary or an Animation in primary, with the other
     * field null.
     */
    public TaskHelper(Animator animator) {
        this.kind = 5;
        this.primary = null;
        this.secondary = animator;
    }

    public TaskHelper(Animation animation) {
        super();
        this.kind = 5;
        this.primary = animation;
        this.secondary = null;
    }

    public TaskHelper(DialogOwner dialogOwner, AlertDialog alertDialog) {
        this.kind = 3;
        this.secondary = dialogOwner;
        this.primary = alertDialog;
    }

    /**
     * The caller picks the kind and must pass objects of the types that kind's methods cast to.
     */
    public TaskHelper(Object primary, int kind, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * The transport must accept the "proto" encoding. Any failure during setup, an unsupported
     * encoding included, marks the callback as closing instead of throwing.
     */
    public TaskHelper(Context context, f2_2 p2Event) {
        this.kind = 6;
        ActionMenuCallback actionMenuCallback = new ActionMenuCallback();
        try {
            DeliveryRuntime.initialize(context);
            DeliveryRuntime deliveryRuntime = DeliveryRuntime.getInstance();
            TransportSpec newTransport = deliveryRuntime.newTransport(Backend.DEFAULT);
            PayloadFormat encoding = new PayloadFormat("proto");
            EventTransformer transformer = new EventTransformer(11);
            Set set = (Set) newTransport.encodings;
            if (set.contains(encoding)) {
                actionMenuCallback.owner = new LogTransport((Destination) newTransport.destination, encoding,
                        transformer, (DeliveryRuntime) newTransport.runtime);
            } else {
                throw new IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", encoding, set));
            }
        } catch (Throwable th) {
            // logging is disabled when the transport can't be set up
            actionMenuCallback.closing = true;
        }
        // Set after the try, so secondary holds the callback whether setup succeeded or not.
        this.secondary = actionMenuCallback;
        this.primary = p2Event;
    }
}
