/*
 * Reloads the fragment's device list whenever the pref_trusted_devices preference changes; changes
 * to other keys are ignored.
 */
package com.telnodor.Vacuum.ui;

import android.content.SharedPreferences;

final class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	final TrustedDevicesFragment fragment;

	PreferenceChangeListener(TrustedDevicesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("pref_trusted_devices")) {
			fragment.refreshList();
		}
	}
}
