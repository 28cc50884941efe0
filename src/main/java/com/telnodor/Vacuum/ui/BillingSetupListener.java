/*
 * Receives the result of in-app billing setup for HomeActivity. On success it starts an
 * asynchronous inventory query whose result goes to the activity's purchaseListener; on failure it
 * only logs a warning.
 */
package com.telnodor.Vacuum.ui;

import com.inapp.billing.iab.util.BillingResult;
import com.inapp.billing.iab.util.SetupFinishedListener;
import com.util.log.Logger;

final class BillingSetupListener implements SetupFinishedListener {
    final HomeActivity activity;

    BillingSetupListener(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSetupFinished(final BillingResult result) {
        if (! result.isSuccess()) {
            // Oh noes, there was a problem.
            Logger.warn("IABHELPER", "Problem setting up in-app billing: " + result);
        } else {
            // Hooray, IAB is fully set up!
            activity.iabHelper.queryInventoryAsync(activity.purchaseListener);
        }
    }
}
