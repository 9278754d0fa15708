package com.rk.billing;

/**
 * Stands in for the billing module's product (Play Billing is not served): id is the store
 * product id.
 */
public final class Product {
    public final String id;

    public Product(String id) {
        this.id = id;
    }
}
