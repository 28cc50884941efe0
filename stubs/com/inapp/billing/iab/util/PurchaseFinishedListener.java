/*
 * Stand-in for the in-app billing helper library, which no registry serves.
 */
package com.inapp.billing.iab.util;

public interface PurchaseFinishedListener {
    void onPurchaseFinished(BillingResult result, PurchaseRecord purchase);
}
