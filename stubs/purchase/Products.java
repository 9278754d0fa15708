package purchase;

import com.rk.billing.Product;

/**
 * Stands in for the billing module's product catalog (Play Billing is not served).
 */
public final class Products {
    public static final Product STATISTICS = new Product("statistics");
    public static final Product STATISTICS_PRO = new Product("statistics_pro");
    public static final Product STATISTICS_PRO_UPGRADE = new Product("statistics_to_pro_upgrade");
    public static final Product EXTRA = new Product("extra");
}
