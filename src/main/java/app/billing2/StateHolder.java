/*
 * Implements PurchaseStore with two untyped fields whose roles depend on the method: the status
 * methods need lock to be a Context and store a shared-preferences file name, while getLongValue
 * casts lock to a Room WorkDatabase. Each product's status lives under two keys built from its id,
 * "_st" for the int b and "_pr" for the string a.
 */
package app.billing2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.work.impl.WorkDatabase;

import com.rk.billing.Product;

import shared.PurchaseStore;

public final class StateHolder implements PurchaseStore {
    public Object lock;
    public Object store;

    public synchronized com.android.billingclient.api.d_2 getStatus(Product product) {
        String productId = product.id;
        String prefsName = (String) this.store;
        SharedPreferences prefs = ((Context) this.lock).getSharedPreferences(prefsName, 0);
        com.android.billingclient.api.d_2 status = new com.android.billingclient.api.d_2();
        status.b = 128;
        // Whether the "_st" key exists decides the branch; without it b stays 128 and a is not
        // read.
        if (prefs.contains(productId + "_st")) {
            status.b = prefs.getInt(productId + "_st", 128);
            status.a = prefs.getString(productId + "_pr", null);
        } else {
            status.b = 128;
        }
        return status;
    }

    public Long getLongValue(String key) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT long_value FROM Preference where `key`=?", 1);
        query.bindString(1, key);
        WorkDatabase db = (WorkDatabase) this.lock;
        db.assertNotSuspendingTransaction();
        Long result = null;
        Cursor cursor = db.query(query, null);
        try {
            // Yields null when there is no row or the column is SQL NULL; the finally block closes
            // the cursor and releases the pooled query on every path, including a throw.
            return cursor.moveToFirst() && !cursor.isNull(0) ? Long.valueOf(cursor.getLong(0)) : result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * commit() writes synchronously, and synchronizing on this keeps the two puts from
     * interleaving with getStatus on the same holder.
     */
    public synchronized void saveStatus(Product product, com.android.billingclient.api.d_2 status) {
        String productId = product.id;
        String prefsName = (String) this.store;
        ((Context) this.lock).getSharedPreferences(prefsName, 0).edit()
                .putInt(productId + "_st", status.b)
                .putString(productId + "_pr", status.a)
                .commit();
    }

    public StateHolder(Object lock, Object store) {
        this.lock = lock;
        this.store = store;
    }

    public StateHolder() {}
}
