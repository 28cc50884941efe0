/*
 * Stand-in for the in-app billing helper library, which no registry serves: the owned items by
 * sku.
 */
package com.inapp.billing.iab.util;

import java.util.HashMap;
import java.util.List;

public final class PurchaseInventory {
    private final HashMap<String, PurchaseRecord> purchases = new HashMap<String, PurchaseRecord>();

    PurchaseInventory(List<PurchaseRecord> owned) {
        for (PurchaseRecord purchase : owned) {
            purchases.put(purchase.sku, purchase);
        }
    }

    public PurchaseRecord getPurchase(String sku) {
        return purchases.get(sku);
    }
}
