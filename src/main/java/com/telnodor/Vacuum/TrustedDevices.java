package com.telnodor.Vacuum;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

/**
 * Settings kept in the default shared preferences: the trusted devices (a JSON array under
 * "pref_trusted_devices"), the device name and whether the service may run in the background.
 */
public final class TrustedDevices {
    private static final String KEY_TRUSTED_DEVICES = "pref_trusted_devices";

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * True unless the user turned "service_always_running" off.
     */
    public static boolean isBackgroundServiceAuthorized(Context context) {
        return preferences(context).getBoolean("service_always_running", true);
    }

    /**
     * Null while no name has been stored.
     */
    public static String getDeviceName(Context context) {
        return preferences(context).getString("device_name", null);
    }

    public static void registerOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences(InstashareApplication.getAppContext()).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences(InstashareApplication.getAppContext()).unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Null while nothing has been stored.
     */
    public static TrustedDevice[] getTrustedDevices(Context context) {
        String json = preferences(context).getString(KEY_TRUSTED_DEVICES, null);
        return json == null ? null : new Gson().fromJson(json, TrustedDevice[].class);
    }

    public static void setTrustedDevices(TrustedDevice[] devices) {
        preferences(InstashareApplication.getAppContext()).edit()
                .putString(KEY_TRUSTED_DEVICES, new Gson().toJson(devices)).commit();
    }

    public static boolean hasTrustedDevices(Context context) {
        TrustedDevice[] devices = getTrustedDevices(context);
        return devices != null && devices.length > 0;
    }

    public static boolean isTrusted(Context context, String deviceID) {
        TrustedDevice[] devices = getTrustedDevices(context);
        if (devices != null) {
            for (TrustedDevice device : devices) {
                if (device.deviceID != null && device.deviceID.equals(deviceID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Adds the device unless one with its id is already stored.
     */
    public static void addTrustedDevice(Context context, TrustedDevice device) {
        if (isTrusted(context, device.deviceID)) {
            return;
        }
        TrustedDevice[] devices = getTrustedDevices(context);
        int count = devices == null ? 0 : devices.length;
        TrustedDevice[] updated = new TrustedDevice[count + 1];
        for (int i = 0; i < count; i++) {
            updated[i] = devices[i];
        }
        updated[count] = device;
        setTrustedDevices(updated);
    }
}
