package com.telnodor.Vacuum.settings;

import android.app.Activity;
import android.content.Intent;

import com.telnodor.Vacuum.R;
import com.inapp.billing.iab.util.BillingResult;
import com.inapp.billing.iab.util.InventoryQueryListener;
import com.inapp.billing.iab.util.PurchaseInventory;
import com.inapp.billing.iab.util.PurchaseRecord;
import com.util.log.Logger;

/**
 * Sets the ad-free state from the owned items and passes it back to the caller.
 */
final class InventoryListener implements InventoryQueryListener {
	final SettingsActivity settingsActivity;

	//-------------------------------------------------------------
	InventoryListener (SettingsActivity activity) { settingsActivity = activity; }

	//-------------------------------------------------------------
	@Override
	public final void onInventoryQueryFinished(BillingResult result, PurchaseInventory inventory) {
		// Is it a failure?
		if (result.isFailure()) {
			Logger.warn(
					"IABHELPER",
					"Failed to query inventory: " + result
					);
			return;
		}

		/*
		 * Check for items we own. Notice that for each purchase, we check
		 * the developer payload to see if it's correct! See
		 * verifyPurchase().
		 */

		// Do we have premium?
		PurchaseRecord premiumPurchase = inventory.getPurchase("ads_free");
		// False when the item is missing or its payload does not match the device ID, which
		// enables the buy button.
		settingsActivity.adFreeBought = (premiumPurchase != null &&
				settingsActivity.verifyPurchase(premiumPurchase));

		// Update result data
		Intent data = new Intent();
		// The caller reads the ad-free flag from this extra, so the key must match there.
		data.putExtra(
				"com.ara.Vacuum.extra.AD_FREE",
				settingsActivity.adFreeBought
				);

		settingsActivity.setResult(Activity.RESULT_OK, data);

		// Update app UI here
		settingsActivity.findPreference("go_ad_free")
				.setTitle(settingsActivity.adFreeBought ?
						R.string.settings_go_ad_free_bought :
							R.string.settings_go_ad_free_pending
						);

	}
}
