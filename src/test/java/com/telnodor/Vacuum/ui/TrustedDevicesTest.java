/*
 * Checks the trusted devices tab of the home screen. Three devices are stored out of name order.
 * The test finds the tab by its label and clicks the nearest clickable ancestor, then checks that
 * the list shows the devices by name with an icon for each family. A swiped row turns empty. Undo
 * restores it, and letting six seconds of looper time pass removes the device from storage. At the
 * end, a device added through TrustedDevices must appear in the list once it settles.
 */
package com.telnodor.Vacuum.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnodor.Vacuum.Host;
import com.telnodor.Vacuum.R;
import com.telnodor.Vacuum.TrustedDevice;
import com.telnodor.Vacuum.TrustedDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TrustedDevicesTest {
    @After
    public void tearDown() {
        Host.shutdown();
    }

    static TrustedDevice device(String id, String name, String family) {
        TrustedDevice device = new TrustedDevice();
        device.deviceID = id;
        device.deviceName = name;
        device.deviceFamily = family;
        return device;
    }

    /**
     * Searches depth first for the first TextView whose text equals the given string.
     * contentEquals also matches styled CharSequence text. It returns null when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Joins each row's device_name with ';', using "-" for a row that has none, such as a swiped
     * row: "Anna;-;zed;".
     */
    private static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.device_name);
            names.append(name == null ? "-" : ((TextView) name).getText()).append(';');
        }
        return names.toString();
    }

    /**
     * Returns the resource id that the row's icon drawable was created from, read through
     * Robolectric's drawable shadow.
     */
    private static int icon(ListView list, int position) {
        ImageView icon = (ImageView) list.getChildAt(position).findViewById(R.id.device_icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void trustedDevices() throws Exception {
        TrustedDevices.setTrustedDevices(new TrustedDevice[] {
                device("3", "zed", "Windows PC"), device("1", "Anna", "iPhone"), device("2", "bob", "Android - Phone")});
        Host.connectWifi();
        Intent launch = Host.context().getPackageManager().getLaunchIntentForPackage(Host.context().getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Host.settle();
        View tab = find(home.getWindow().getDecorView(), "Trusted devices");
        // The label's TextView may not be the view that takes the click, so the loop climbs to the
        // first clickable ancestor.
        while (!tab.isClickable()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        Host.settle();
        ListView list = (ListView) home.findViewById(android.R.id.list);
        // The devices were stored as zed, Anna, bob, but are listed as Anna, bob, zed.
        assertEquals("Anna;bob;zed;", names(list));
        assertEquals(R.drawable.device_iphone, icon(list, 0));
        assertEquals(R.drawable.device_android, icon(list, 1));
        assertEquals(R.drawable.device_win, icon(list, 2));

        HomeScreenTest.swipe(list, 1);
        // The swiped row stays in the list as an empty row until it is undone or the wait runs
        // out.
        assertEquals("Anna;-;zed;", names(list));
        home.findViewById(R.id.undobar_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Host.settle();
        assertEquals("Anna;bob;zed;", names(list));
        // After undo, all three devices are still in storage.
        assertEquals(3, TrustedDevices.getTrustedDevices(home).length);

        HomeScreenTest.swipe(list, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Host.settle();
        assertEquals("Anna;zed;", names(list));
        // Storage keeps its own order, "3" then "1", with "2" removed; only the list is ordered by
        // name.
        TrustedDevice[] stored = TrustedDevices.getTrustedDevices(home);
        assertEquals(2, stored.length);
        assertEquals("3", stored[0].deviceID);
        assertEquals("1", stored[1].deviceID);
        TrustedDevices.addTrustedDevice(home, device("4", "Carl", "Mac"));
        Host.settle();
        // "Carl" lands between "Anna" and "zed" without the screen being reopened.
        assertEquals("Anna;Carl;zed;", names(list));
        assertEquals(R.drawable.device_mac, icon(list, 1));
    }
}
