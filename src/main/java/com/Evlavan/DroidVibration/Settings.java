/*
 * Builds the preference screen over the shared file, then starts or stops the service to match the
 * three call switches, with ServiceToggleListener handling later switch changes. Each pattern list
 * gets the same three names and the values "0" to "2", a summary naming the current choice, a
 * preview listener and a stored "0" when unset. On CDMA phones the answer switch is disabled. The
 * about entry shows the version, and a hint dialog opens until its box is ticked.
 */
package com.Evlavan.DroidVibration;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

/**
 * Settings screen backed by the "com.Evlavan.DroidVibration" preferences file, the same file the
 * service and AutoStart read.
 */
public class Settings extends PreferenceActivity {
	private SharedPreferences prefs;
	/**
	 * Shared with HintCheckedListener, which commits showDialog through it.
	 */
	SharedPreferences.Editor editor;	
	private CheckBoxPreference answerPhonePref;
	private PreferenceScreen aboutScreen;
	Dialog hintDialog;
	private CheckBox hintCheckBox;
	/**
	 * Set by ServiceToggleListener when all three switches are off.
	 */
	boolean allCallsDisabled = false;

	private ListPreference dialModePref;
	ListPreference answerModePref;
	ListPreference hangUpModePref;

	private PreferenceScreen donateScreen;
	
	private String[] patternNames;
	/**
	 * Each value is an index into patterns and currentPatternNames, so all three arrays keep the
	 * same order.
	 */
	private String[] patternValues = { "0", "1", "2" };
	String[] currentPatternNames;
	Vibrator vibrator;
	
	/**
	 * Preview patterns alternate off and on times in milliseconds: { 0, 50 } vibrates for 50 ms at
	 * once. Each is shorter than the service's pattern at the same index.
	 */
	private final long[] shortPattern = { 0, 50 };
	private final long[] mediumPattern = { 0, 150 };
	private final long[] doublePattern = { 0, 50, 100, 50, 50 };
	final long[][] patterns = { shortPattern, mediumPattern, doublePattern };

	private CompoundButton.OnCheckedChangeListener hintCheckedListener = new HintCheckedListener(this);
	/**
	 * Kept in a field because SharedPreferences holds change listeners only weakly, so an inline
	 * listener could be collected.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new ServiceToggleListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource so the screen's preferences read and write
		// this file rather than the default one.
		getPreferenceManager().setSharedPreferencesName(
				"com.Evlavan.DroidVibration");
		addPreferencesFromResource(R.xml.setting);
		prefs = getSharedPreferences("com.Evlavan.DroidVibration",
				Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		// Makes the service agree with the stored switches each time the screen is created.
		if (prefs.getBoolean("DialPhone", false)
				|| prefs.getBoolean("HangUpPhone", false)
				|| prefs.getBoolean("AnswerPhone", false)) {
			Intent si = new Intent();
			si.setClass(this, mService.class);
			startService(si);
		} else {
			Intent si = new Intent();
			si.setClass(this, mService.class);
			stopService(si);
		}
		editor = prefs.edit();
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);

		patternNames = new String[] { getResources().getString(R.string.vibration_pattern_1), getResources().getString(R.string.vibration_pattern_2), getResources().getString(R.string.vibration_pattern_3) };
		currentPatternNames = new String[] { getResources().getString(R.string.current_vibration_pattern_1), getResources().getString(R.string.current_vibration_pattern_2), getResources().getString(R.string.current_vibration_pattern_3) };

		dialModePref = (ListPreference) getPreferenceScreen().findPreference(
				"vibrate_mode_dial_phone");
		dialModePref.setEntries(patternNames);
		dialModePref.setEntryValues(patternValues);
		dialModePref.setTitle(R.string.vibrate_mode);
		dialModePref.setSummary(currentPatternNames[Integer.valueOf(prefs
				.getString("vibrate_mode_dial_phone", "0"))]);
		dialModePref.setOnPreferenceChangeListener(new DialPatternListener(this));
		// The "null" default detects a missing key; writing "0" makes the stored value match the
		// summary above. ServiceToggleListener ignores this key, so the write does not start or
		// stop the service.
		if (prefs.getString("vibrate_mode_dial_phone", "null").equals("null")) {
			editor.putString("vibrate_mode_dial_phone", "0");
			editor.commit();
		}

		answerModePref = (ListPreference) getPreferenceScreen().findPreference(
				"vibrate_mode_answer_phone");
		answerModePref.setEntries(patternNames);
		answerModePref.setEntryValues(patternValues);
		answerModePref.setTitle(R.string.vibrate_mode);
		answerModePref.setSummary(currentPatternNames[Integer.valueOf(prefs
				.getString("vibrate_mode_answer_phone", "0"))]);
		answerModePref.setOnPreferenceChangeListener(new AnswerPatternListener(this));
		if (prefs.getString("vibrate_mode_answer_phone", "null").equals("null")) {
			editor.putString("vibrate_mode_answer_phone", "0");
			editor.commit();
		}
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The answer switch is greyed out and its summary replaced; any stored AnswerPhone value
		// stays as it is.
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			answerPhonePref = (CheckBoxPreference) getPreferenceScreen()
					.findPreference("AnswerPhone");
			answerPhonePref.setEnabled(false);
			answerPhonePref.setSummary(R.string.not_support_CDMA);
		}

		hangUpModePref = (ListPreference) getPreferenceScreen().findPreference(
				"vibrate_mode_hangup_phone");
		hangUpModePref.setEntries(patternNames);
		hangUpModePref.setEntryValues(patternValues);
		hangUpModePref.setTitle(R.string.vibrate_mode);
		hangUpModePref.setSummary(currentPatternNames[Integer.valueOf(prefs
				.getString("vibrate_mode_hangup_phone", "0"))]);
		hangUpModePref.setOnPreferenceChangeListener(new HangUpPatternListener(this));
		if (prefs.getString("vibrate_mode_hangup_phone", "null").equals("null")) {
			editor.putString("vibrate_mode_hangup_phone", "0");
			editor.commit();
		}

		aboutScreen = (PreferenceScreen) getPreferenceScreen().findPreference(
				"about");
		String appver = getResources().getString(R.string.app_ver);
		PackageInfo info;
		// If the package is not found, the about summary stays unset and only the stack trace is
		// printed.
		try {
			info = getPackageManager().getPackageInfo(
					"com.Evlavan.DroidVibration", 0);
			aboutScreen.setSummary(appver + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		donateScreen = (PreferenceScreen) getPreferenceScreen().findPreference(
				"donate");
		donateScreen.setOnPreferenceClickListener(new DonateClickListener(this));

		// True when the key is absent, so the hint shows on every creation until it is ticked off.
		if (prefs.getBoolean("showDialog", true)) {
			hintDialog = new Dialog(this);
			hintDialog.setTitle(R.string.hint_title);
			hintDialog.setContentView(R.layout.hint);
			hintCheckBox = (CheckBox) hintDialog.findViewById(R.id.showHintDialogCheckBox); 
			hintCheckBox.setOnCheckedChangeListener(hintCheckedListener);
			hintDialog.show();
		}
	}
}
