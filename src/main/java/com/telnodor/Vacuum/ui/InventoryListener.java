package com.telnodor.Vacuum.ui;

import android.text.TextUtils;

import com.a.a.a.a.j;
import com.a.a.a.a.k;
import com.a.a.a.a.l;
import com.a.a.a.a.m;
import com.telnodor.Vacuum.DeviceIdentity;
import com.e.a.a_2;

final class InventoryListener implements j {
    final HomeActivity activity;

    InventoryListener(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(final k result, final l inventory) {
        if (result.b()) {
            a_2.d("IABHELPER", "Failed to query inventory: " + result);
            return;
        } else {
            boolean signedPayment = false;
            // Only a purchase whose payload equals this device's id counts; any other outcome sets
            // adFree to false.
            m adFreePurchase = inventory.a("ads_free");
            if (adFreePurchase != null) {
                final String payload = adFreePurchase.g;
                final String deviceId = DeviceIdentity.getDeviceId(activity);
                // two empty ids never count as a match
                if (!(TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(payload)) && deviceId.equals(payload)) {
                    signedPayment = true;
                }
            }
            activity.adFree = signedPayment;
            activity.updateAds();
        }
    }
}
