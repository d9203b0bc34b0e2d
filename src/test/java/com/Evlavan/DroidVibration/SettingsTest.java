/*
 * Robolectric tests for the Settings preference screen. Each test opens it through the package's
 * launch intent, so the manifest entry is checked as well. They cover the pattern lists and their
 * summaries, and greying out the answer switch on CDMA phones. They also cover starting and
 * stopping mService as the call switches change, playing and saving a picked pattern, the one-time
 * hint dialog and the donate link. Preferences are read from the same named private store the app
 * writes.
 */
package com.Evlavan.DroidVibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("com.Evlavan.DroidVibration",
			Context.MODE_PRIVATE);
	/**
	 * The three pattern lists, each expected to default to value 0 (Short) and checked the same
	 * way.
	 */
	private final String[] patternKeys = { "vibrate_mode_dial_phone", "vibrate_mode_answer_phone",
			"vibrate_mode_hangup_phone" };

	/** Opens the screen as the launcher does, through the manifest's MAIN/LAUNCHER entry. */
	private Settings open() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(Settings.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(Settings.class, launch).setup().get();
	}

	/**
	 * Simulates a tap by clicking the list row at the preference's order, so it relies on each
	 * order matching its row position; the looper is idled so any dialog or activity it starts is
	 * posted.
	 */
	private void tap(Settings settings, String key) {
		settings.getPreferenceScreen().onItemClick(null, null,
				settings.findPreference(key).getOrder(), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void screenShowsPatternsVersionAndGreysAnswerOnCdma() {
		Settings settings = open();
		for (String key : patternKeys) {
			ListPreference list = (ListPreference) settings.findPreference(key);
			assertEquals("Vibration pattern", list.getTitle());
			assertArrayEquals(new CharSequence[] { "Short", "Medium", "Double" }, list.getEntries());
			assertEquals("Current pattern: Short", list.getSummary());
			assertEquals("0", prefs.getString(key, null));
		}
		assertEquals("Version 1.0", settings.findPreference("about").getSummary());
		assertTrue(settings.findPreference("AnswerPhone").isEnabled());

		// The new phone type is seen only by a screen created afterwards, so a fresh one is
		// opened.
		shadowOf(app.getSystemService(TelephonyManager.class))
				.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
		Preference answer = open().findPreference("AnswerPhone");
		assertFalse(answer.isEnabled());
		assertEquals("Not supported on CDMA phones", answer.getSummary());
	}

	@Test
	public void serviceFollowsTheCallSwitches() {
		Settings settings = open();
		// With every switch at its default, opening the screen stops the service; ticking
		// HangUpPhone then starts it.
		assertEquals(mService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
		((CheckBoxPreference) settings.findPreference("HangUpPhone")).setChecked(true);
		assertEquals(mService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Reopening while HangUpPhone is still on starts the service again.
		open();
		assertEquals(mService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		((CheckBoxPreference) settings.findPreference("HangUpPhone")).setChecked(false);
		assertEquals(mService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void pickingAPatternPlaysItShowsItAndStoresIt() {
		Settings settings = open();
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		for (String key : patternKeys) {
			vibrator.cancel();
			tap(settings, key);
			// Row 2 is Double; the click is posted, so the looper is idled before checking.
			shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(2);
			shadowOf(Looper.getMainLooper()).idle();
			// The vibrator pattern alternates wait and vibrate times in milliseconds, beginning
			// with a wait of 0.
			assertArrayEquals(new long[] { 0, 50, 100, 50, 50 }, shadowOf(vibrator).getPattern());
			assertEquals("Current pattern: Double", settings.findPreference(key).getSummary());
			assertEquals("2", prefs.getString(key, null));
		}
	}

	@Test
	public void hintShowsUntilItsBoxIsTicked() {
		Settings settings = open();
		// The hint shows on first open; ticking its box closes it and stores showDialog as false,
		// after which a new screen never creates it.
		assertTrue(settings.hintDialog.isShowing());
		((CheckBox) settings.hintDialog.findViewById(R.id.showHintDialogCheckBox)).setChecked(true);
		assertFalse(settings.hintDialog.isShowing());
		assertFalse(prefs.getBoolean("showDialog", true));
		assertNull(open().hintDialog);
	}

	@Test
	public void donateOpensTheDonationPage() {
		Settings settings = open();
		tap(settings, "donate");
		Intent page = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(app.getString(R.string.donate_url), page.getDataString());
	}
}
