package app.purchase;

import com.rk.billing.Product;

/**
 * Stands in for the billing module's purchase entry point (Play Billing is not served).
 */
public interface PurchaseListener {
    void purchase(Product product);
}
