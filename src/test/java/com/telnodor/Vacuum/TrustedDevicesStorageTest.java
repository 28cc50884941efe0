/*
 * Checks how trusted devices are kept in the preferences: nothing counts as trusted until a list
 * is stored, and adding keeps one entry per device ID in the order devices were added.
 */
package com.telnodor.Vacuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The trusted devices as stored in the preferences. */
@RunWith(RobolectricTestRunner.class)
public class TrustedDevicesStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Gives every device a fixed family, so a test can check that fields other than ID and name
     * survive storage.
     */
    private static TrustedDevice device(String id, String name) {
        TrustedDevice device = new TrustedDevice();
        device.deviceID = id;
        device.deviceName = name;
        device.deviceFamily = "Android - Phone";
        return device;
    }

    @Test
    public void nothingIsTrustedUntilStored() {
        // Before anything is stored, the list reads back as null rather than as an empty array.
        assertNull(TrustedDevices.getTrustedDevices(context));
        assertFalse(TrustedDevices.hasTrustedDevices(context));
        assertFalse(TrustedDevices.isTrusted(context, "1"));
        TrustedDevices.setTrustedDevices(new TrustedDevice[0]);
        assertFalse(TrustedDevices.hasTrustedDevices(context));
        // An entry with a null ID must not make a null ID count as trusted.
        TrustedDevices.setTrustedDevices(new TrustedDevice[] {device(null, "no id")});
        assertFalse(TrustedDevices.isTrusted(context, null));
    }

    @Test
    public void aDeviceIsAddedOnceByIdAfterThoseStored() {
        TrustedDevices.addTrustedDevice(context, device("1", "first"));
        TrustedDevices.addTrustedDevice(context, device("2", "second"));
        // Adding ID 1 again leaves the first entry and its name untouched, rather than renaming it
        // or adding a third entry.
        TrustedDevices.addTrustedDevice(context, device("1", "renamed"));
        TrustedDevice[] stored = TrustedDevices.getTrustedDevices(context);
        assertEquals(2, stored.length);
        assertEquals("first", stored[0].deviceName);
        assertEquals("Android - Phone", stored[0].deviceFamily);
        assertEquals("2", stored[1].deviceID);
        assertTrue(TrustedDevices.isTrusted(context, "2"));
        assertFalse(TrustedDevices.isTrusted(context, "3"));
    }
}
