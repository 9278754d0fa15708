package app.billing2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.SparseIntArray;

import androidx.emoji2.text.A_2;
import androidx.emoji2.text.p_2;
import androidx.emoji2.text.x_2;
import androidx.emoji2.text.y_2;
import androidx.work.impl.WorkDatabase;

import collections.CollectionUtils;

import com.google.android.gms.internal.play_billing.w0_2;
import com.rk.billing.Product;

import common.ContextFactory;
import common.MetadataRegistry;

import helpers.SpanFactory;

import inject.InstanceProvider;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lang.Ensure;

import query.SqlQuery;

import requests.FontResult;
import requests.StatusNotifier;

import spans.DefaultSpanFactory;

import timer.TimerEvent;
import timer.TimerKey;

import tokens.WorkToken;

/**
 * What lock and store hold depends on the constructor; each method casts them to the types it
 * expects.
 */
public final class StateHolder implements InstanceProvider, p_2 {
    public Object lock;
    public Object store;

    /**
     * Kind 9 pairs a monitor object with a LinkedHashMap of requests guarded by it. Any other kind
     * holds a SparseIntArray and the default span factory.
     */
    public StateHolder(int kind) {
        switch (kind) {
            case 9:
                this.lock = new Object();
                store = new LinkedHashMap<>();
                return;
            default:
                {
                    DefaultSpanFactory factory = DefaultSpanFactory.INSTANCE;
                    this.lock = new SparseIntArray();
                    store = factory;
                    return;
                }
        }
    }

    @Override
    public Object a() {
        return (A_2) lock;
    }

    @Override
    public boolean b(CharSequence sequence, int start, int end, x_2 metadata) {
        // When bit 4 of c is set, no span is added, but true is still returned.
        if ((metadata.c & 4) > 0) {
            return true;
        }
        // The span target is created on first use. A Spannable is used as it is; other text is
        // copied into a SpannableString.
        if ((A_2) this.lock == null) {
            this.lock = new A_2(sequence instanceof Spannable ? (Spannable) sequence : new SpannableString(sequence));
        }
        ((SpanFactory) store).getClass();
        y_2 span = new y_2(metadata);
        ((A_2) this.lock).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return true;
    }

    public boolean containsRequest(EntryState key) {
        boolean containsKey;
        // Reads also take the lock, because the LinkedHashMap is not synchronized itself.
        synchronized (lock) {
            containsKey = ((LinkedHashMap) store).containsKey(key);
        }
        return containsKey;
    }

    /**
     * Synchronized like saveStatus, so a load never sees half a save made through this instance.
     * Product "p1" uses keys "p1_st" and "p1_pr". Without "p1_st" the result keeps 128 and no
     * string.
     */
    public synchronized com.android.billingclient.api.d_2 loadPurchaseStatus(Product product) {
        String productId = product.id;
        String prefsName = (String) this.store;
        // Mode 0 is MODE_PRIVATE.
        SharedPreferences prefs = ((Context) this.lock).getSharedPreferences(prefsName, 0);
        com.android.billingclient.api.d_2 status = new com.android.billingclient.api.d_2();
        status.b = 128;
        if (prefs.contains(productId + "_st")) {
            status.b = prefs.getInt(productId + "_st", 128);
            status.a = prefs.getString(productId + "_pr", null);
        } else {
            status.b = 128;
        }
        return status;
    }

    public Long getLongValue(String key) {
        SqlQuery query = SqlQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        query.bindString(key, 1);
        WorkDatabase db = (WorkDatabase) this.lock;
        db.b();
        Long result = null;
        Cursor cursor = db.n(query, null);
        try {
            // A missing row and a NULL column both return null.
            return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    public void insertPreference(Preference2 preference) {
        WorkDatabase db = (WorkDatabase) this.lock;
        db.b();
        // Order matters: c() runs before the insert, p() only after it succeeds, and k() always
        // runs, even when the insert throws.
        db.c();
        try {
            ((EntityInserter) store).insert(preference);
            db.p();
        } finally {
            db.k();
        }
    }

    public void onTimerEvent(TimerEvent event) {
        ((Map) ((TimerRegistry) store).timers).remove((TimerKey) lock);
    }

    @Override
    public Object get() {
        // Each call builds a new MetadataRegistry from the two providers.
        Context context = (Context) ((InstanceProvider) lock).get();
        Object factory = ((InstanceProvider) store).get();
        return new MetadataRegistry(context, (ContextFactory) factory);
    }

    public void deliverResult(FontResult result) {
        int status = result.status;
        Handler handler = (Handler) this.store;
        com.google.gson.internal.e callback = (com.google.gson.internal.e) this.lock;
        // Status 0 posts the value and any other status posts the code, both on the handler's
        // thread.
        if (status == 0) {
            handler.post(new w0_2(callback, 1, result.value));
        } else {
            handler.post(new StatusNotifier(callback, status, 0));
        }
    }

    public List removeWorkSpecEntries(String workSpecId) {
        Ensure.parameterNotNull(workSpecId, "workSpecId");
        List states;
        synchronized (lock) {
            LinkedHashMap requests = (LinkedHashMap) this.store;
            LinkedHashMap matching = new LinkedHashMap<>();
            // Matches are collected first and removed after the loop; removing while iterating the
            // entry set would throw ConcurrentModificationException.
            for (Map.Entry entry : (Set<Map.Entry>) requests.entrySet()) {
                if (Ensure.equal(((EntryState) entry.getKey()).workSpecId, workSpecId)) {
                    matching.put(entry.getKey(), entry.getValue());
                }
            }
            for (EntryState id : (Set<EntryState>) matching.keySet()) {
                ((LinkedHashMap) this.store).remove(id);
            }
            // The list keeps insertion order and is empty when nothing matches.
            states = CollectionUtils.toList(matching.values());
        }
        return states;
    }

    public WorkToken remove2(EntryState id) {
        Ensure.parameterNotNull(id, "id");
        WorkToken oldRequest;
        synchronized (lock) {
            // Null when the id was not present.
            oldRequest = (WorkToken) ((LinkedHashMap) store).remove(id);
        }
        return oldRequest;
    }

    public synchronized void saveStatus(Product product, com.android.billingclient.api.d_2 status) {
        String productId = product.id;
        String prefsName = (String) this.store;
        ((Context) this.lock).getSharedPreferences(prefsName, 0).edit()
                .putInt(productId + "_st", status.b)
                .putString(productId + "_pr", status.a)
                .commit();
    }

    public WorkToken getOrCreate(EntryState id) {
        WorkToken request;
        // Lookup and insert happen under one lock, so callers passing equal ids get the same
        // token.
        synchronized (lock) {
            LinkedHashMap requestsStorage = (LinkedHashMap) this.store;
            Object existing = requestsStorage.get(id);
            if (existing == null) {
                existing = new WorkToken(id);
                requestsStorage.put(id, existing);
            }
            request = (WorkToken) existing;
        }
        return request;
    }

    /**
     * The caller decides what lock and store hold.
     */
    public StateHolder(Object lock, Object store) {
        this.lock = lock;
        this.store = store;
    }

    public StateHolder() {}
}
