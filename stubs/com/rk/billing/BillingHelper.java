package com.rk.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.d_2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.billing2.StateHolder;
import app.purchase.PurchaseCallbacks;
import purchase.StoreHolder;

/**
 * Stands in for the billing module and Play Billing, which no registry serves. No store is
 * reachable: connect() reports every product as not purchased (128) into the purchase store, and a
 * purchase flow ends with "billing unavailable".
 */
public final class BillingHelper {
    /** Product id to status; for tests only (e.g. 281 purchased, 821 pending). */
    public static final Map<String, Integer> testStatuses = new HashMap<>();

    public final PurchaseCallbacks callbacks;
    public final List<Product> products;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public BillingHelper(Activity activity, List<Product> products) {
        this.callbacks = (PurchaseCallbacks) activity;
        this.products = products;
        if (StoreHolder.store == null) {
            StoreHolder.store = new StateHolder(activity.getApplicationContext(), "purchases");
        }
    }

    /** Loads the status of every product into the store, then notifies the screen (posted, as the service answers asynchronously). */
    public void connect() {
        handler.post(() -> {
            for (Product product : products) {
                d_2 status = new d_2();
                Integer testStatus = testStatuses.get(product.id);
                status.b = testStatus == null ? 128 : testStatus;
                StoreHolder.store.saveStatus(product, status);
            }
            callbacks.refreshBilling();
            callbacks.refreshStatistics();
        });
    }

    public void launchPurchaseFlow(Activity activity, Product product) {
        d_2 result = new d_2();
        result.b = 3;
        result.a = "Billing is not available";
        callbacks.onBillingResult(result);
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
    }
}
