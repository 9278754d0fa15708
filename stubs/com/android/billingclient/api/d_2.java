package com.android.billingclient.api;

/**
 * Stands in for the billing library's status/result holder (Play Billing is not served): b is a
 * code (purchase status 128 not purchased, 281 purchased, 821 pending/expired, or a billing
 * response code), a its text (the price of a product, or a message).
 */
public final class d_2 {
    public String a;
    public int b;

    public d_2() {
    }
}
