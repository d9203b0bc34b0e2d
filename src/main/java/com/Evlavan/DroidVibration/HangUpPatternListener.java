/*
 * Previews a chosen hang-up pattern by vibrating it once and naming it in the hang-up list's
 * summary.
 */
package com.Evlavan.DroidVibration;

import android.preference.Preference;

final class HangUpPatternListener implements
		Preference.OnPreferenceChangeListener {
	private Settings settings;
	
	HangUpPatternListener (Settings _settings) {
		settings = _settings;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		// The new value is an entry value from Settings: "0", "1" or "2".
		String _newValue = (String) newValue;
		settings.vibrator.vibrate(settings.patterns[Integer.valueOf(_newValue)], -1);
		settings.hangUpModePref.setSummary(settings.currentPatternNames[Integer.valueOf(_newValue)]);
		return true;
	}
}
