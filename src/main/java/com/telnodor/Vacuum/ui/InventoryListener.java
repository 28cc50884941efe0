/*
 * Decides from the billing inventory whether HomeActivity runs ad-free. A failed query only logs
 * and returns, leaving adFree as it was; a successful one sets adFree and calls updateAds.
 */
package com.telnodor.Vacuum.ui;

import android.text.TextUtils;

import com.inapp.billing.iab.util.BillingResult;
import com.inapp.billing.iab.util.InventoryQueryListener;
import com.inapp.billing.iab.util.PurchaseInventory;
import com.inapp.billing.iab.util.PurchaseRecord;
import com.telnodor.Vacuum.DeviceIdentity;
import com.util.log.Logger;

final class InventoryListener implements InventoryQueryListener {
    final HomeActivity activity;

    InventoryListener(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onInventoryQueryFinished(final BillingResult result, final PurchaseInventory inventory) {
        if (result.isFailure()) {
            Logger.warn("IABHELPER", "Failed to query inventory: " + result);
            return;
        } else {
            boolean signedPayment = false;
            // The purchase counts only when its developer payload equals this device's id. Payload
            // abc with id abc gives true; a different id or no purchase gives false.
            PurchaseRecord adFreePurchase = inventory.getPurchase("ads_free");
            if (adFreePurchase != null) {
                final String payload = adFreePurchase.developerPayload;
                final String deviceId = DeviceIdentity.getDeviceId(activity);
                // two empty ids never count as a match
                if (!(TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(payload)) && deviceId.equals(payload)) {
                    signedPayment = true;
                }
            }
            // Set on every successful query, so a missing purchase resets adFree to false.
            activity.adFree = signedPayment;
            activity.updateAds();
        }
    }
}
