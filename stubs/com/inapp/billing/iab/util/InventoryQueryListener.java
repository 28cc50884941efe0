/*
 * Stand-in for the in-app billing helper library, which no registry serves.
 */
package com.inapp.billing.iab.util;

public interface InventoryQueryListener {
    void onInventoryQueryFinished(BillingResult result, PurchaseInventory inventory);
}
