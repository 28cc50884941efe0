/*
 * Handles the end of the ad-free purchase flow that BuyClickListener starts. Failed results and
 * purchases that fail SettingsActivity.verifyPurchase are logged and ignored. A verified
 * "ads_free" purchase marks the activity ad-free, sets RESULT_OK with the AD_FREE extra true for
 * the caller, and changes the go_ad_free title.
 */
package com.telnodor.Vacuum.settings;

import android.app.Activity;
import android.content.Intent;

import com.telnodor.Vacuum.R;
import com.inapp.billing.iab.util.BillingResult;
import com.inapp.billing.iab.util.PurchaseFinishedListener;
import com.inapp.billing.iab.util.PurchaseRecord;
import com.util.log.Logger;

final class PurchaseListener implements PurchaseFinishedListener {
	final SettingsActivity settingsActivity;

	//-------------------------------------------------------------
	PurchaseListener (SettingsActivity activity) { settingsActivity = activity; }

	//-------------------------------------------------------------
	@Override
	public final void onPurchaseFinished(BillingResult result, PurchaseRecord purchase) {
		// Try again?
		if (result.isFailure()) {
			Logger.warn(
					"IABHELPER",
					"Error purchasing: " + result
					);
			return;
		}

		// verifyPurchase reads purchase.developerPayload, so a successful result must come with a
		// non-null purchase.
		if (!settingsActivity.verifyPurchase(purchase)) {
			Logger.warn(
					"IABHELPER",
					"Error purchasing. Authenticity verification failed.");
			return;
		}

		// Verified purchases of any other sku are accepted silently, with no state or UI change.
		if (purchase.sku.equals("ads_free")) {
			// Bought premium
			settingsActivity.adFreeBought = true;

			// Update result data
			Intent data = new Intent();
			data.putExtra(
					"com.ara.Vacuum.extra.AD_FREE",
					true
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
}
