package com.telnodor.Vacuum.settings;

import com.inapp.billing.iab.util.BillingResult;
import com.inapp.billing.iab.util.SetupFinishedListener;
import com.util.log.Logger;

/**
 * Queries owned items only after billing setup succeeds.
 */
final class BillingSetupListener implements SetupFinishedListener {
	final SettingsActivity settingsActivity;

	//-------------------------------------------------------------
	BillingSetupListener (SettingsActivity activity) { settingsActivity = activity; }

	//-------------------------------------------------------------
	@Override
	public final void onSetupFinished(BillingResult result) {
		// On failure nothing is queried, so adFreeBought keeps its initial true and the buy button
		// stays inactive.
		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			Logger.warn(
					"IABHELPER",
					"Problem setting up in-app billing: " + result
					);
			return;
		}

		// IAB is fully set up. Now, let's get an inventory of stuff we own.
		settingsActivity.billingHelper.queryInventoryAsync(settingsActivity.inventoryListener);
	}
}
