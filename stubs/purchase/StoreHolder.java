package purchase;

import app.billing2.StateHolder;

/**
 * Stands in for the billing module's store singleton (Play Billing is not served); BillingHelper
 * creates it.
 */
public final class StoreHolder {
    public static StateHolder store;
}
