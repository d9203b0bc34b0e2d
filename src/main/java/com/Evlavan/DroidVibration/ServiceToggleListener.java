/*
 * Starts or stops the vibration service from the settings screen whenever one of the three call
 * switches changes, and records in Settings whether all of them are off.
 */
package com.Evlavan.DroidVibration;

import android.content.Intent;
import android.content.SharedPreferences;

final class ServiceToggleListener implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private Settings settings;

	ServiceToggleListener(Settings _settings) {
		settings = _settings;
	}

	@Override
	public final void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Only the three switches matter. The service stops when all three are off and starts
		// otherwise.
		if (key.equals("DialPhone") || key.equals("AnswerPhone")
				|| key.equals("HangUpPhone")) {
			// For example, turning DialPhone off while HangUpPhone is on gives false, so
			// startService runs again and a running service gets another onStart, which reloads
			// its switches and patterns.
			settings.allCallsDisabled = !(sharedPreferences.getBoolean("DialPhone",
					false)
					|| sharedPreferences.getBoolean("HangUpPhone", false) || sharedPreferences
						.getBoolean("AnswerPhone", false));
			if (settings.allCallsDisabled == true) {
				Intent si = new Intent();
				si.setClass(settings.getApplicationContext(), mService.class);
				settings.stopService(si);
			} else {
				Intent si = new Intent();
				si.setClass(settings.getApplicationContext(), mService.class);
				settings.startService(si);
			}
		}
	}
}
