package com.telnodor.Vacuum.settings;

import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;

import org.jraf.android.backport.switchwidget.SwitchPreference;

/**
 * Keeps a preference's summary in step with its value; it always accepts the change.
 */
final class SummaryChangeListener implements Preference.OnPreferenceChangeListener {

	//-------------------------------------------------------------
	@Override
	public final boolean onPreferenceChange(Preference preference, Object value) {
		// The value must not be null.
		String stringValue = value.toString();
		if (preference instanceof ListPreference) {
			// For list preferences, look up the correct display value in
			// the preference's 'entries' list.
			ListPreference listPreference = (ListPreference) preference;
			// A value not in the list gives -1 and clears the summary.
			int index = listPreference.findIndexOfValue(stringValue);

			// Set the summary to reflect the new value.
			preference.setSummary(
					index >= 0
					? listPreference.getEntries()[index]
							: null);
		} else if (preference instanceof SwitchPreference) {
			((SwitchPreference)preference).setChecked((Boolean) value);
		} else {
			// For other preferences, set the summary to the value's
			// simple string representation.
			preference.setSummary(
					"device_name".equals(preference.getKey()) && !TextUtils.isEmpty(stringValue) && (stringValue.length() >= 32) 
					? stringValue.substring(0, 32) 
							: stringValue);
		}
		return true;
	}
}
