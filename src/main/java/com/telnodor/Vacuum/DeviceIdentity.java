package com.telnodor.Vacuum;

import android.content.Context;
import android.provider.Settings;

/**
 * This device's id: the same android_id that FileSendTask sends in its request header.
 */
public final class DeviceIdentity {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
