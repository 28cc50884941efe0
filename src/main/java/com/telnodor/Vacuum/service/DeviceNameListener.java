/*
 * Preference listener that asks the owning ShareServer to re-register its mDNS service when the
 * device_name key changes. The server's accept loop performs the reload.
 */
package com.telnodor.Vacuum.service;

import android.content.SharedPreferences;
import android.text.TextUtils;
import com.util.log.Logger;

final class DeviceNameListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    final ShareServer owner;

    DeviceNameListener(ShareServer owner) {
        this.owner = owner;
    }

    @Override
    public final void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences,
            String key
    ) {
        if (!TextUtils.isEmpty(key)) {
            if ("device_name".equals(key)) {
                // isRegistered() is false while registerService() writes the default name, so that
                // write doesn't trigger a reload.
                if (owner.isRegistered()) {
                    Logger.debug(ShareServer.TAG, "onSharedPreferenceChanged: Updating device name...");
                    owner.requestReload();
                }
            }
        }
    }
}
