/*
 * Stand-in for the store's billing service, which can't be had here. It answers unpaid: nothing
 * is owned and every buy intent is refused with BILLING_UNAVAILABLE (3). Only a test's own call
 * to grantForTest adds an owned item.
 */
package com.inapp.billing.iab.util;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public final class BillingService {
    private static final List<PurchaseRecord> owned = new ArrayList<PurchaseRecord>();

    /** For tests only: makes the service report the item as owned. */
    public static synchronized void grantForTest(String sku, String developerPayload) {
        owned.add(new PurchaseRecord(sku, developerPayload));
    }

    /** For tests only: forgets every owned item. */
    public static synchronized void resetForTest() {
        owned.clear();
    }

    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) throws RemoteException {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 3);
        return bundle;
    }

    synchronized List<PurchaseRecord> getPurchases() {
        return new ArrayList<PurchaseRecord>(owned);
    }
}
