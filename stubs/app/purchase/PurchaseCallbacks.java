package app.purchase;

import com.android.billingclient.api.d_2;
import com.rk.billing.Product;

/**
 * Stands in for the billing module's screen callbacks (Play Billing is not served); a screen
 * overrides the ones it needs.
 */
public interface PurchaseCallbacks {
    /** Purchase status of the products was loaded into the store. */
    default void refreshStatistics() {
    }

    /** One stage of the billing setup finished. */
    default void refreshBilling() {
    }

    /** A product is owned but not usable (status 821: pending or expired). */
    default void onProductOwned(Product product) {
    }

    /** A product was purchased (status 281). */
    default void onProductPurchased(Product product) {
    }

    /** A billing request failed; b is the response code, a the message. */
    default void onBillingResult(d_2 result) {
    }
}
