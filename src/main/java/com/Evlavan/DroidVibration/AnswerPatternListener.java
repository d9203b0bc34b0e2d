/*
 * Previews a chosen answer pattern by vibrating it once and naming it in the answer list's
 * summary.
 */
package com.Evlavan.DroidVibration;

import android.preference.Preference;

final class AnswerPatternListener implements
		Preference.OnPreferenceChangeListener {
	private Settings settings;
	
	AnswerPatternListener (Settings _settings) {
		settings = _settings;
	}
	
	@Override
	public final boolean onPreferenceChange(Preference preference, Object newValue) {
		String _newValue = (String) newValue;
		settings.vibrator.vibrate(settings.patterns[Integer.valueOf(_newValue)], -1);
		settings.answerModePref.setSummary(settings.currentPatternNames[Integer.valueOf(_newValue)]);
		// Returning true lets the list save the new value.
		return true;
	}
}
