/*
 * Click handler for the ad-free preference that buys the "ads_free" item by driving the billing
 * helper's fields and methods directly. Nothing happens if the item is already owned. Otherwise it
 * asks the billing service for a buy intent. It then either reports a failure to the activity's
 * purchase listener or opens the purchase screen with request code 10001. The helper's async flag
 * is set before the attempt and ended on each failure path, but it stays set while the purchase
 * screen is open.
 */
package com.telnodor.Vacuum.settings;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.Preference;

import com.telnodor.Vacuum.DeviceIdentity;
import com.inapp.billing.iab.util.BillingHelper;
import com.inapp.billing.iab.util.BillingResult;
import com.inapp.billing.iab.util.PurchaseFinishedListener;

final class BuyClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity settingsActivity;

	//-------------------------------------------------------------
	BuyClickListener (SettingsActivity activity) { settingsActivity = activity; }

	//-------------------------------------------------------------
	@Override
	public final boolean onPreferenceClick(Preference preference) {


		// adFreeBought starts true in SettingsActivity, and only InventoryListener can set it
		// false, so a click before the inventory query finishes does nothing.
		if (!settingsActivity.adFreeBought) {
			// Launch the purchase
			BillingHelper helper = settingsActivity.billingHelper;
			Activity activity = settingsActivity;
			PurchaseFinishedListener listener = settingsActivity.purchaseListener;
			// The device id is sent as the developer payload; SettingsActivity.verifyPurchase
			// later accepts a purchase only when its payload equals this same id.
			String payload = DeviceIdentity.getDeviceId(settingsActivity);
			// The helper must be set up and not disposed; each branch below that reports a failure
			// calls flagEndAsync to close this flagStartAsync.
			helper.checkNotDisposed();
			helper.checkSetupDone("launchPurchaseFlow");
			helper.flagStartAsync("launchPurchaseFlow");
			if ("inapp".equals("subs") && !helper.subscriptionsSupported) {
				BillingResult result = new BillingResult(-1009, "Subscriptions are not available.");
				helper.flagEndAsync();
				if (listener != null) {
					listener.onPurchaseFinished(result, null);
				}
			} else {
				try {
					helper.logDebug("Constructing buy intent for " + "ads_free" + ", item type: " + "inapp");
					Bundle buyIntentBundle = helper.billingService.getBuyIntent(3, helper.packageName, "ads_free", "inapp", payload);
					int response = helper.getResponseCodeFromBundle(buyIntentBundle);
					// Any non-zero response code in the bundle means no buy intent was made, so
					// the listener receives a failure result and a null purchase.
					if (response != 0) {
						helper.logError("Unable to buy item, Error response: " + BillingHelper.getResponseDesc(response));
						helper.flagEndAsync();
						BillingResult result = new BillingResult(response, "Unable to buy item");
						if (listener != null) {
							listener.onPurchaseFinished(result, null);
						}
					} else {
						PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
						helper.logDebug("Launching buy intent for " + "ads_free" + ". Request code: 10001");
						// Request code, listener and item type are stored on the helper before
						// launch; SettingsActivity.onActivityResult hands the returned result back
						// to the helper.
						helper.requestCode = 10001;
						helper.purchaseListener = listener;
						helper.purchasingItemType = "inapp";
						// The result of the purchase screen comes back to
						// SettingsActivity.onActivityResult under request code 10001.
						activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10001, new Intent(),
								0, 0, 0);
					}
				} catch (IntentSender.SendIntentException e) {
					helper.logError("SendIntentException while launching purchase flow for sku " + "ads_free");
					e.printStackTrace();
					// Both exception paths end the async flag and report a failure with a null
					// purchase, as the non-zero response path does.
					helper.flagEndAsync();
					BillingResult result = new BillingResult(-1004, "Failed to send intent.");
					if (listener != null) {
						listener.onPurchaseFinished(result, null);
					}
				} catch (RemoteException e) {
					helper.logError("RemoteException while launching purchase flow for sku " + "ads_free");
					e.printStackTrace();
					helper.flagEndAsync();
					BillingResult result = new BillingResult(-1001, "Remote exception while starting purchase flow");
					if (listener != null) {
						listener.onPurchaseFinished(result, null);
					}
				}
			}
		}
		// Returns true even when the item is already owned, so every click counts as handled.
		return true;
	}
}
