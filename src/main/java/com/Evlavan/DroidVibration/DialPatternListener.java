/*
 * Previews a chosen dial pattern by vibrating it once and naming it in the summary of the changed
 * preference.
 */
package com.Evlavan.DroidVibration;

import android.preference.Preference;

final class DialPatternListener implements Preference.OnPreferenceChangeListener {
	private Settings settings;

	DialPatternListener (Settings _settings) {
		settings = _settings;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		String _newValue = (String) newValue;
		// -1 plays the pattern once, with no repeat.
		settings.vibrator.vibrate(settings.patterns[Integer.valueOf(_newValue)], -1);
		preference.setSummary(settings.currentPatternNames[Integer.valueOf(_newValue)]);
		return true;
	}
}
