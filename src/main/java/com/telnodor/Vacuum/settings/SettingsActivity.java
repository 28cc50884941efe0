/*
 * Settings screen that loads preferences from XML, wires their summaries and click handlers, and
 * checks in-app billing for the ad-free item. onPostCreate creates the BillingHelper and starts
 * setup; BillingSetupListener then queries inventory through inventoryListener. BuyClickListener
 * launches a purchase whose result returns through onActivityResult to purchaseListener. The
 * package-private fields billingHelper and adFreeBought and both listeners are shared with those
 * classes. The result Intent they set tells the caller whether the app is ad-free.
 */
package com.telnodor.Vacuum.settings;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.telnodor.Vacuum.DeviceIdentity;
import com.telnodor.Vacuum.LicenseKeyProvider;
import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.ui.HomeActivity;
import com.inapp.billing.iab.util.BillingHelper;
import com.inapp.billing.iab.util.InventoryQueryListener;
import com.inapp.billing.iab.util.PurchaseFinishedListener;
import com.inapp.billing.iab.util.PurchaseRecord;

public class SettingsActivity extends SherlockPreferenceActivity {
	//-------------------------------------------------------------
	private static Preference.OnPreferenceChangeListener summaryUpdater = new SummaryChangeListener();
	//-------------------------------------------------------------
	BillingHelper billingHelper ;
	/**
	 * Starts true, which blocks a purchase until the inventory query stores the verified value;
	 * InventoryListener may set it false and PurchaseListener sets it true.
	 */
	boolean adFreeBought = true;
	//-------------------------------------------------------------
	InventoryQueryListener   inventoryListener = new InventoryListener(this);
	/**
	 * Both listeners are built during field initialization with this activity and later update
	 * adFreeBought, the activity result and the go_ad_free title.
	 */
	PurchaseFinishedListener purchaseListener  = new PurchaseListener (this);
	//-------------------------------------------------------------
	@SuppressWarnings("deprecation")
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		// Set the action bar to have a back button
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Preferences must be loaded before the findPreference calls below, which return null for
		// keys not yet added.
		this.addPreferencesFromResource(R.xml.main_preferences);

		// Initialize Billing Helper
		//-------------------------------------------------------------
		String base64EncodedPublicKey = LicenseKeyProvider.getPublicKey(this);

		// Create the helper, passing it our context and the public key to verify signatures with
		billingHelper = new BillingHelper(
				this,
				base64EncodedPublicKey
				);
		billingHelper.enableDebugLogging();
		// Start setup; the specified listener will be called once setup completes.
		billingHelper.startSetup(new BillingSetupListener(this));
		//-------------------------------------------------------------------
		// Device name
		Preference pref = findPreference("device_name");
		pref.setOnPreferenceChangeListener(summaryUpdater);
		// The listener is called once by hand with the stored name, or "" if none, so the summary
		// shows before the first change.
		summaryUpdater.onPreferenceChange(pref, PreferenceManager.getDefaultSharedPreferences(pref.getContext()).getString(pref.getKey(), ""));

		// Settings
		bindPreference(findPreference("add_images_to_gallery"));
		// Both switches are synced from storage, defaulting to true when no value is stored.
		bindPreference(findPreference("service_always_running"));
		//-------------------------------------------------------------------

		//-------------------------------------------------------------------
		// Set app version
		PackageManager manager = this.getPackageManager();
		String packageName = this.getPackageName();

		String packageSummary;
		try {
			PackageInfo info = manager.getPackageInfo(packageName, 0);
			// For example, a versionName of "1.2" gives the summary "v.1.2".
			packageSummary = "v." + info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Fallback
			packageSummary = getString(R.string.settings_about_version_summary);
		}

		pref = findPreference("version_key");
		pref.setSummary(packageSummary);
		//-------------------------------------------------------------------

		//-------------------------------------------------------------------
		// Go Ad Free button
		pref = findPreference("go_ad_free");
		// Launches the ad-free purchase; the click is ignored while adFreeBought is true.
		pref.setOnPreferenceClickListener(new BuyClickListener(this));
		//-------------------------------------------------------------------

		//-------------------------------------------------------------------
		// Licenses button
		// Set licenses to open the activity
		pref = findPreference("licences");
		// Opens AboutActivity, where the licenses page is shown.
		pref.setOnPreferenceClickListener(new AboutClickListener(this));
		//-------------------------------------------------------------------		
	}
	//-------------------------------------------------------------
	@Override
	protected void onDestroy() {
		// Dispose billing helper
		if (billingHelper != null) {
			// The helper is disposed before super.onDestroy; setting it to null below makes this
			// guard skip disposal if it is reached again.
			billingHelper.dispose();
			billingHelper = null;
		}
		super.onDestroy();
	}
	/**
	 * Returns false when both the device id and the payload are empty; otherwise a purchase passes
	 * only if its payload equals this device's id, the value BuyClickListener sent. For example,
	 * id "abc" with payload "abc" passes, and with payload "xyz" it fails.
	 */
	final boolean verifyPurchase(PurchaseRecord purchase) {
		String phayload = purchase.developerPayload;
		String deviceId = DeviceIdentity.getDeviceId(this);

		return TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(phayload) ? false :
			deviceId.equals(phayload);
	}
	//-------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	//-------------------------------------------------------------
	private static void bindPreference(Preference preference) {
		preference.setOnPreferenceChangeListener(summaryUpdater);
		// Passes the stored boolean, or true when none is stored, to the listener, which sets the
		// switch's checked state to match storage.
		summaryUpdater.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getBoolean(preference.getKey(), true));
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home: {
			// Build up navigation to parent
			Intent intent = new Intent(this, HomeActivity.class);
			// Up goes to HomeActivity as the parent screen through NavUtils, unlike AboutActivity,
			// which handles Up with onBackPressed.
			NavUtils.navigateUpTo(this, intent);
			result = true;
			break;
		}
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	//-------------------------------------------------------------
}
