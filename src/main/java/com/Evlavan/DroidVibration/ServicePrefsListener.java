/*
 * Keeps the running service in step with the preferences file. Each known key at once updates the
 * matching pattern, enable flag, notification or foreground state, and any other key is ignored.
 */
package com.Evlavan.DroidVibration;

import android.content.SharedPreferences;
import android.util.Log;

final class ServicePrefsListener implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private mService service;

	ServicePrefsListener(mService _mService) {
		service = _mService;
	}

	@Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("vibrate_mode_answer_phone")) {
			Log.d("DroidVibration", "answerPattern = " + sharedPreferences.getString(key, "0"));
			// The stored value must parse to 0, 1 or 2. If the key was removed, "0", the short
			// pattern, is used.
			service.answerPattern = service.patterns[Integer.valueOf(sharedPreferences.getString(key, "0"))];
		}
		else if (key.equals("vibrate_mode_hangup_phone")) {
			Log.d("DroidVibration", "hangupPattern = " + sharedPreferences.getString(key, "0"));
			service.hangUpPattern = service.patterns[Integer.valueOf(sharedPreferences.getString(key, "0"))];
		} else if (key.equals("vibrate_mode_dial_phone")) {
			Log.d("DroidVibration", "dialPattern = " + sharedPreferences.getString(key, "0"));
			service.dialPattern = service.patterns[Integer.valueOf(sharedPreferences.getString(key, "0"))];
		} else if (key.equals("AnswerPhone")) {
			// CallStateListener reads these flags on the next call state change, so a switch takes
			// effect without restarting the service.
			service.answerEnabled = sharedPreferences.getBoolean(key, false);
		} else if (key.equals("DialPhone")) {
			service.dialEnabled = sharedPreferences.getBoolean(key, false);
		} else if (key.equals("HangUpPhone")) {
			service.hangUpEnabled = sharedPreferences.getBoolean(key, false);
		} else if (key.equals("NotificationEnabled")) {
			service.showNotification(sharedPreferences.getBoolean(key, false));
		} else if (key.equals("setForeground")) {
			//键值为true时，开启前台服务，否则关闭前台服务
			service.setForegroundEnabled(sharedPreferences.getBoolean(key, false));
		}
	}
}
