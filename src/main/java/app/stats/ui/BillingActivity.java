package app.stats.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rk.billing.Product;
import com.rk.meldaro.R;

import java.util.List;
import java.util.Objects;

import app.base.BaseActivity;
import app.colorpicker.InfoDialogFragment;
import app.pending.PendingPurchases;
import app.purchase.PurchaseCallbacks;
import app.purchase.PurchasesUpdatedHandler;
import app.store.StoreCallbacks;
import app.store.StoreSettings;

/**
 * Base for screens that sell products. Subclasses supply the catalog through getProducts, which is
 * read once in onCreate.
 */
public abstract class BillingActivity extends BaseActivity implements PurchaseCallbacks, StoreCallbacks {

    public com.google.android.material.datepicker.c billingHelper;

    /**
     * Any exception while starting the purchase is logged and shown as an info dialog tagged
     * "billing", so it never reaches the caller.
     */
    public final void launchPurchaseFlow(Product product) {
        try {
            billingHelper.b(this, product);
        } catch (Exception e) {
            Log.e("m2.a", "Error while trying to launch purchase flow.", e);
            Bundle args = new Bundle();
            args.putCharSequence("arg-info", getString(R.string.error_try_again));
            args.putString("arg-title", getString(R.string.error));

            final InfoDialogFragment fragment = new InfoDialogFragment();
            fragment.setArguments(args);
            fragment.f0(M(), "billing");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Objects.toString(data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is built first because the client's listener is taken from helper.h, and the
        // finished client is stored back into helper.e.
        com.google.android.material.datepicker.c helper =
                new com.google.android.material.datepicker.c(StoreSettings.DEFAULT, this, getProducts());
        billingHelper = helper;

        // Build the billing client the same way the billing library's builder does.
        androidx.emoji2.text.f_2 builder = new androidx.emoji2.text.f_2(this);
        builder.c = (PurchasesUpdatedHandler) helper.h;
        builder.a = new PendingPurchases(10);
        // Throws IllegalArgumentException when helper.h is null, so a helper without a purchase
        // listener fails at create time.
        if (builder.c == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if (builder.a == null) {
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        }
        com.android.billingclient.api.a_2 client;
        if (builder.c != null) {
            PendingPurchases pendingPurchases = (PendingPurchases) builder.a;
            PurchasesUpdatedHandler listener = (PurchasesUpdatedHandler) builder.c;
            if (builder.a()) {
                client = new com.android.billingclient.api.s_2(pendingPurchases, this, listener);
            } else {
                client = new com.android.billingclient.api.a_2(pendingPurchases, this, listener);
            }
        } else {
            PendingPurchases pendingPurchases = (PendingPurchases) builder.a;
            if (builder.a()) {
                client = new com.android.billingclient.api.s_2(pendingPurchases, this);
            } else {
                client = new com.android.billingclient.api.a_2(pendingPurchases, this);
            }
        }
        // helper.e is set before the call below, so the helper already holds its client when the
        // new handler is passed in.
        helper.e = client;
        client.f(new PurchasesUpdatedHandler(helper));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        com.google.android.material.datepicker.c helper = billingHelper;
        // helper.e holds the client stored in onCreate. It is released once and then cleared, so
        // the release step runs at most once per helper.
        com.android.billingclient.api.a_2 client = (com.android.billingclient.api.a_2) helper.e;
        if (client != null) {
            client.b();
            helper.e = null;
        }
        this.billingHelper = null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called from onCreate before any billing client exists. The list becomes part of the helper's
     * setup.
     */
    public abstract List getProducts();
}
