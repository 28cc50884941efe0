/*
 * Checks the ad-free purchase across home and settings. The settings title and the home ad
 * placeholder depend on a granted ads_free purchase for this device's android_id. A purchase
 * through the billing screen fails when billing is unavailable. BillingService test hooks grant or
 * clear purchases, and each round reopens both screens.
 */
package com.telnodor.Vacuum.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.inapp.billing.iab.util.BillingService;
import com.telnodor.Vacuum.Host;
import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.ui.HomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdFreeTest {
    private HomeActivity home;
    private SettingsActivity settings;
    private Intent request;

    @After
    public void tearDown() {
        BillingService.resetForTest();
        Host.shutdown();
    }

    /** Opens home, then settings from its menu, and gives the title of "go ad free". */
    private String open() {
        Intent launch = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
        home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Host.settle();
        // Menu item 1 opens settings for a result; the captured intent is reused in backHome to
        // deliver that result back.
        shadowOf(home).clickMenuItem(1);
        request = shadowOf(home).getNextStartedActivityForResult().intent;
        settings = Robolectric.buildActivity(SettingsActivity.class, request).setup().get();
        Host.settle();
        return settings.findPreference("go_ad_free").getTitle().toString();
    }

    /** Closes settings and hands its result back to home; gives the ad placeholder's visibility. */
    private int backHome() {
        settings.finish();
        // The result is handed back by hand, so home reacts as it would after a real return from
        // settings.
        shadowOf(home).receiveResult(request, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        Host.settle();
        return home.findViewById(R.id.ad_placeholder).getVisibility();
    }

    @Test
    public void adFreeOnlyWithAPurchaseForThisDevice() throws Exception {
        Settings.Secure.putString(Host.context().getContentResolver(), "android_id", "device-1");
        Host.connectWifi();
        assertEquals("Go ad free", open());
        assertEquals(View.VISIBLE, home.findViewById(R.id.ad_placeholder).getVisibility());
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        // Position 4 is the go_ad_free row. With billing unavailable, the purchase fails with
        // response 3 and is logged under IABHELPER, leaving the title unchanged.
        list.performItemClick(list.getChildAt(4), 4, 4);
        Host.settle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IABHELPER");
        assertEquals("Error purchasing: BillingResult: Unable to buy item (response 3: Billing Unavailable)", logs.get(logs.size() - 1).msg);
        assertEquals("Go ad free", settings.findPreference("go_ad_free").getTitle());
        assertEquals(View.VISIBLE, backHome());

        // A purchase for another device ID does not count here.
        BillingService.grantForTest("ads_free", "device-2");
        assertEquals("Go ad free", open());
        assertEquals(View.VISIBLE, backHome());

        BillingService.resetForTest();
        // Resetting first leaves only the grant for device-1, and home hides the placeholder as
        // soon as it opens.
        BillingService.grantForTest("ads_free", "device-1");
        assertEquals("Ad free, thank you!", open());
        assertEquals(View.GONE, home.findViewById(R.id.ad_placeholder).getVisibility());
        assertEquals(View.GONE, backHome());
    }
}
