/*
 * Click handler that opens AboutActivity from the settings activity it was built with.
 */
package com.telnodor.Vacuum.settings;

import android.content.Intent;
import android.preference.Preference;

final class AboutClickListener implements Preference.OnPreferenceClickListener {
	final SettingsActivity settingsActivity;

	//-------------------------------------------------------------
	AboutClickListener (SettingsActivity activity) { settingsActivity = activity; }

	//-------------------------------------------------------------
	@Override
	public final boolean onPreferenceClick(Preference preference) {
		Intent intent = new Intent(settingsActivity, AboutActivity.class);
		settingsActivity.startActivity(intent);
		// Returning true marks the click as handled, so the preference does no further processing
		// of its own.
		return true;
	}
}
