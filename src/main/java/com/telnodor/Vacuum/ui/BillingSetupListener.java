package com.telnodor.Vacuum.ui;

import com.a.a.a.a.i;
import com.a.a.a.a.k;
import com.e.a.a_2;

final class BillingSetupListener implements i {
    final HomeActivity activity;

    BillingSetupListener(final HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(final k result) {
        if (! result.a()) {
            // Oh noes, there was a problem.
            a_2.d("IABHELPER", "Problem setting up in-app billing: " + result);
        } else {
            // Hooray, IAB is fully set up!
            activity.iabHelper.a(activity.purchaseListener);
        }
    }
}
