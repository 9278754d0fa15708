package app.billing2;

import actions.ActionCallback;
import actions.ActionSession;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.os.BaseBundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.F_2;
import androidx.appcompat.app.u_2;
import androidx.fragment.app.L_2;
import androidx.fragment.app.s_2;
import androidx.lifecycle.B;
import androidx.work.impl.WorkDatabase;

import callbacks.PurchaseCallback;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.rk.billing.Product;
import com.rk.meldaro.fragment.EditTimeFragment;

import common.StringUtils;

import futures.SettableResult;

import helpers.Checks;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import keys.ClientKeyToken;

import menus.MenuModel;

import ops.OperationState;

import query.SqlQuery;

import telemetry.TelemetryClientBuilder;

import views.InsetsHelper;
import views.ViewAnimator;
import views.ViewHelper;

import work.FailureState;
import work.StatisticsType2;
import work.SuccessState;

// Shared holder whose fields' meaning depends on the constructor used.
public final class WorkDependencyDao implements ActionCallback, StatisticsType2 {
    public final int type;
    public Object first;
    public Object second;

    /**
     * Type 10 leaves both fields null. Any other type gets a B in first and a SettableResult in
     * second, and it starts in INITIAL, because setState casts both fields.
     */
    public WorkDependencyDao(int type) {
        this.type = type;
        switch (type) {
            case 10:
                break;
            default:
                first = new B();
                second = new SettableResult();
                setState(StatisticsType2.INITIAL);
                break;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionSession session, MenuItem item) {
        // The action callbacks need first to be an ActionCallback and second an F_2.
        return ((ActionCallback) first).onActionItemClicked(session, item);
    }

    @Override
    public boolean onPrepareActionMode(ActionSession session, Menu menu) {
        ViewGroup group = ((F_2) second).I;
        WeakHashMap animators = ViewHelper.animators;
        // Insets are requested again on group before the wrapped callback runs.
        InsetsHelper.requestApplyInsets(group);
        return ((ActionCallback) first).onPrepareActionMode(session, menu);
    }

    @Override
    public void onDestroyActionMode(ActionSession session) {
        ((ActionCallback) first).onDestroyActionMode(session);
        // The wrapped callback is destroyed first, and only then is the delegate's state torn
        // down.
        F_2 delegate = (F_2) this.second;
        if (delegate.E != null) {
            delegate.t.getDecorView().removeCallbacks(delegate.F);
        }
        if (delegate.D != null) {
            // Any running fade is cancelled before a new fade to alpha 0 replaces it in G_3, so
            // only one animator is tracked.
            ViewAnimator running = delegate.G_3;
            if (running != null) {
                running.cancel();
            }
            ViewAnimator animator = ViewHelper.animate(delegate.D);
            animator.alpha(0.0F);
            delegate.G_3 = animator;
            animator.setListener(new u_2(2, this));
        }
        // C_3 is cleared before the insets request and the call to I().
        delegate.C_3 = null;
        ViewGroup group = delegate.I;
        WeakHashMap animators = ViewHelper.animators;
        InsetsHelper.requestApplyInsets(group);
        delegate.I();
    }

    @Override
    public boolean onCreateActionMode(ActionSession session, MenuModel menu) {
        return ((ActionCallback) first).onCreateActionMode(session, menu);
    }

    /**
     * Stores "key=value". String concatenation turns a null value into "null". This needs an
     * ArrayList in first.
     */
    public void addKeyValue(Object value, String key) {
        String keyValue = key + "=" + value;
        ((ArrayList) first).add(keyValue);
    }

    /**
     * The parent's manager is notified first, always with true, and then this list is walked.
     * Every dispatch method below follows this order.
     */
    public void dispatchActivityCreated(boolean recursive) {
        s_2 parent = ((L_2) second).w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchActivityCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchAttached(boolean recursive) {
        L_2 manager = (L_2) this.second;
        Context context = manager.u.j;
        s_2 parent = manager.w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchAttached(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchCreated(boolean recursive) {
        s_2 parent = ((L_2) second).w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchDestroyed(boolean recursive) {
        s_2 parent = ((L_2) second).w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchDestroyed(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchDetached(boolean recursive) {
        s_2 parent = ((L_2) second).w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchDetached(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchPaused(boolean recursive) {
        s_2 parent = ((L_2) second).w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchPaused(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchPreAttached(boolean recursive) {
        L_2 manager = (L_2) this.second;
        Context context = manager.u.j;
        s_2 parent = manager.w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchPreAttached(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) this.first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchPreCreated(boolean recursive) {
        s_2 parent = ((L_2) second).w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchPreCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchResumed(boolean recursive) {
        s_2 parent = ((L_2) second).w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchResumed(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchSaveInstanceState(boolean recursive) {
        s_2 parent = ((L_2) second).w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchSaveInstanceState(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchStarted(boolean recursive) {
        s_2 parent = ((L_2) second).w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchStarted(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchStopped(boolean recursive) {
        s_2 parent = ((L_2) second).w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchStopped(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchViewCreated(boolean recursive) {
        s_2 parent = ((L_2) second).w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchViewCreated(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    public void dispatchViewDestroyed(boolean recursive) {
        s_2 parent = ((L_2) second).w;
        if (parent != null) {
            parent.getParentFragmentManager().m.dispatchViewDestroyed(true);
        }
        Iterator iterator = ((CopyOnWriteArrayList) first).iterator();
        if (iterator.hasNext()) {
            StringUtils.cast(iterator.next());
            throw null;
        }
    }

    /**
     * A null second means the name-to-class map is not built yet. The map is built once and
     * cached, even when it is empty after a failure, so metadata is never read twice.
     */
    public CctBackendFactory getBackendFactory(String name) {
        if (second == null) {
            Context context = (Context) this.first;
            BaseBundle bundle;
            try {
                PackageManager packageManager = context.getPackageManager();
                if (packageManager == null) {
                    Log.w("BackendRegistry", "Context has no PackageManager.");
                    bundle = null;
                } else {
                    ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context,
                            TransportBackendDiscovery.class), 128);
                    if (serviceInfo != null) {
                        bundle = serviceInfo.metaData;
                    } else {
                        Log.w("BackendRegistry", "TransportBackendDiscovery has no service info.");
                        bundle = null;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w("BackendRegistry", "Application info not found.");
                bundle = null;
            }
            Map map;
            if (bundle == null) {
                Log.w("BackendRegistry", "Could not retrieve metadata, returning empty list of transport backends.");
                map = Collections.emptyMap();
            } else {
                HashMap backends = new HashMap<>();
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    // Key "backend:a.B" with value "cct, x" maps both "cct" and "x" to "a.B".
                    // substring(8) strips the 8-character prefix.
                    if (value instanceof String && key.startsWith("backend:")) {
                        // The -1 limit keeps trailing empty parts, and the isEmpty check below
                        // drops them. A name repeated under two keys keeps whichever key is
                        // iterated last.
                        String[] names = ((String) value).split(",", -1);
                        for (String part : names) {
                            String backendName = part.trim();
                            if (!backendName.isEmpty()) {
                                backends.put(backendName, key.substring(8));
                            }
                        }
                    }
                }
                map = backends;
            }
            second = map;
        }
        // An unknown name returns null without logging.
        String className = (String) ((Map) second).get(name);
        if (className == null) {
            return null;
        }
        ReflectiveOperationException error;
        String message;
        try {
            // The class must extend CctBackendFactory and have a no-arg constructor. asSubclass
            // throws ClassCastException, which none of the catches below handle.
            return Class.forName(className).asSubclass(CctBackendFactory.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            error = e;
            message = "Class " + className + " is not found.";
        } catch (IllegalAccessException | InstantiationException e) {
            // These log with their own message and return. The other failures share the log after
            // the try, and every failure returns null.
            Log.w("BackendRegistry", "Could not instantiate " + className + ".", e);
            return null;
        } catch (NoSuchMethodException | InvocationTargetException e) {
            error = e;
            message = "Could not instantiate " + className;
        }
        Log.w("BackendRegistry", message, error);
        return null;
    }

    @Override
    public String toString() {
        switch (this.type) {
            case 4:
                {
                    // Type 4 prints the simple class name of second and the stored pairs, e.g.
                    // "Foo{a=1, b=2}".
                    StringBuilder builder = new StringBuilder(100);
                    builder.append(second.getClass().getSimpleName());
                    builder.append('{');
                    ArrayList values = (ArrayList) this.first;
                    int size = values.size();
                    for (int i = 0; i < size; i++) {
                        builder.append((String) values.get(i));
                        if (i < size - 1) {
                            builder.append(", ");
                        }
                    }
                    return builder.append('}').toString();
                }
            default:
                return super.toString();
        }
    }

    public String formatDateRange(Context context, long start, long end, int flags) {
        // first is a Formatter that writes into the StringBuilder in second. The builder is reset
        // first so results from earlier calls don't pile up.
        StringBuilder builder = (StringBuilder) this.second;
        builder.setLength(0);
        DateUtils.formatDateRange(context, (Formatter) first, start, end, flags);
        return builder.toString();
    }

    public ArrayList getDependentWorkSpecIds(String id) {
        SqlQuery query = SqlQuery.acquire("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?", 1);
        if (id == null) {
            // A null id binds SQL NULL. "=" never matches NULL, so the list is then empty.
            query.bindNull(1);
        } else {
            query.bindString(id, 1);
        }
        WorkDatabase db = (WorkDatabase) this.first;
        db.b();
        Cursor cursor = db.n(query, null);
        ArrayList list;
        try {
            // Null column values stay null in the list. The cursor and query are released even if
            // reading throws.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(cursor.isNull(0) ? null : cursor.getString(0));
            }
        } finally {
            cursor.close();
            query.release();
        }
        return list;
    }

    public boolean areAllPrerequisitesSucceeded(String id) {
        // True when no prerequisite of id belongs to a workspec whose state is not 2, including
        // when id has no dependencies. A prerequisite with no workspec row is not counted.
        SqlQuery query = SqlQuery.acquire("SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)",
                1);
        if (id == null) {
            query.bindNull(1);
        } else {
            query.bindString(id, 1);
        }
        WorkDatabase db = (WorkDatabase) this.first;
        db.b();
        Cursor cursor = db.n(query, null);
        try {
            // An empty cursor gives false.
            return cursor.moveToFirst() && cursor.getInt(0) != 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * B receives every state. The result completes only on success or failure; other states leave
     * it pending.
     */
    public void setState(OperationState state) {
        ((B) first).j(state);
        boolean succeeded = state instanceof SuccessState;
        SettableResult result = (SettableResult) this.second;
        if (succeeded) {
            result.set((SuccessState) state);
        } else if (state instanceof FailureState) {
            result.setException(((FailureState) state).cause);
        }
    }

    public void onAcknowledgeResult(com.android.billingclient.api.e result) {
        // A non-zero response code is reported through the callback held in second.
        if (result.a != 0) {
            ((PurchaseCallback) ((com.google.android.material.datepicker.c) second).a)
                    .onFailure(new com.android.billingclient.api.d_2("Failed to acknowledge the purchase.", result));
            return;
        }
        String sku = ((Product) this.first).sku;
    }

    /**
     * Only mode 1 is handled. Changing one side past the other moves the other side to the same
     * time, e.g. start set to 10:00 with end at 09:00 moves end to 10:00. Equal times and a null
     * other date change nothing.
     */
    public void onDateChanged(EditTimeFragment fragment, Date date, int mode) {
        if (mode == 1) {
            EditTimeFragment start = (EditTimeFragment) this.first;
            EditTimeFragment end = (EditTimeFragment) this.second;
            if (fragment == start) {
                Date endDate = end.date;
                if (endDate != null && endDate.before(date)) {
                    end.applyTime(mode, date.getTime());
                }
            } else if (fragment == end) {
                Date startDate = start.date;
                if (startDate != null && startDate.after(date)) {
                    start.applyTime(mode, date.getTime());
                }
            }
        }
    }

    /**
     * The backend map starts null and is built on the first lookup.
     */
    public WorkDependencyDao(Context context) {
        type = 2;
        second = null;
        this.first = context;
    }

    /**
     * A listener list plus the manager used by the dispatch methods.
     */
    public WorkDependencyDao(L_2 manager) {
        type = 6;
        first = new CopyOnWriteArrayList<>();
        this.second = manager;
    }

    /**
     * The database plus an inserter bound to it.
     */
    public WorkDependencyDao(WorkDatabase db) {
        type = 0;
        this.first = db;
        second = new EntityInserter(db, 0);
    }

    public WorkDependencyDao(TelemetryClientBuilder builder, ClientKeyToken key) {
        type = 3;
        second = "ClientTelemetry.API";
        this.first = builder;
    }

    /**
     * The two fragments that onDateChanged keeps in order.
     */
    public WorkDependencyDao(EditTimeFragment start, EditTimeFragment end) {
        type = 1;
        this.first = start;
        this.second = end;
    }

    /**
     * second must be non-null, since toString reads its class.
     */
    public WorkDependencyDao(Object instance) {
        type = 4;
        Checks.notNull(instance);
        this.second = instance;
        first = new ArrayList<>();
    }

    /**
     * The caller picks type; the fields are not checked against it.
     */
    public WorkDependencyDao(Object second, int type, Object first) {
        this.type = type;
        this.second = second;
        this.first = first;
    }
}
