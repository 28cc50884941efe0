/*
 * Stand-in for the in-app billing helper library, which no registry serves: one owned item.
 */
package com.inapp.billing.iab.util;

public final class PurchaseRecord {
    public final String sku;
    public final String developerPayload;

    public PurchaseRecord(String sku, String developerPayload) {
        this.sku = sku;
        this.developerPayload = developerPayload;
    }
}
