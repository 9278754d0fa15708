package shared;

import com.android.billingclient.api.d_2;
import com.rk.billing.Product;

/**
 * Stands in for the billing module's purchase store (Play Billing is not served): the last known
 * status of a product.
 */
public interface PurchaseStore {
    d_2 getStatus(Product product);
}
