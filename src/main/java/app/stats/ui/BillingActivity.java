/*
 * Runs in-app purchases for subclass screens: onCreate builds a billing helper from the subclass's
 * getProducts() list and connects it, purchase() starts a purchase flow through that helper, and
 * onDestroy disconnects it and clears the reference. The helper exists only between onCreate and
 * onDestroy, so purchase() belongs in that window. Any exception from launching the flow is logged
 * and shown to the user as a generic try-again dialog; it never reaches the caller.
 */
package app.stats.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.rk.billing.Product;
import com.rk.meldaro.R;

import java.util.List;
import java.util.Objects;

import base.BaseActivity;
import app.colorpicker.InfoDialogFragment;
import app.purchase.PurchaseCallbacks;
import app.purchase.PurchaseListener;

public abstract class BillingActivity extends BaseActivity implements PurchaseCallbacks, PurchaseListener {

    /**
     * Set in onCreate and set to null in onDestroy; purchase() and the lifecycle methods share it.
     */
    public com.rk.billing.BillingHelper billingHelper;

    public final void purchase(Product product) {
        try {
            billingHelper.launchPurchaseFlow(this, product);
        } catch (Exception e) {
            Log.e("m2.a", "Error while trying to launch purchase flow.", e);
            Bundle args = new Bundle();
            // The dialog reads its body and title from these two argument keys.
            args.putCharSequence("arg-info", getString(R.string.error_try_again));
            args.putString("arg-title", getString(R.string.error));

            final InfoDialogFragment fragment = new InfoDialogFragment();
            fragment.setArguments(args);
            fragment.show(getSupportFragmentManager(), "billing");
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
        // The helper loads the purchase status of getProducts() into the store and then calls
        // back this screen.
        com.rk.billing.BillingHelper helper = new com.rk.billing.BillingHelper(this, getProducts());
        billingHelper = helper;
        helper.connect();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        billingHelper.disconnect();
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
     * Called once in each onCreate; the list goes straight into the helper's constructor before
     * connect().
     */
    public abstract List getProducts();
}
