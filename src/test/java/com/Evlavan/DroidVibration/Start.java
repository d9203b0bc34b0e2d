/*
 * Resolves the launcher activity and builds it through its full lifecycle. It then prints the
 * activity's title, each top-level preference's title and summary, and the title of any dialog
 * left showing.
 */
package com.Evlavan.DroidVibration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: plays the phone's launcher. It opens the manifest's MAIN/LAUNCHER activity and prints
 * what the screen shows. Run by name only (see README); it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		// setPackage limits resolution to this app's own activities.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0).activityInfo;
		// resolveActivity only finds the component; the class is set on the intent so the built
		// activity receives what the launcher would send.
		launcher.setClassName(info.packageName, info.name);
		// Loading the class by name makes the run follow the manifest rather than a fixed class;
		// the unchecked cast assumes it is an Activity.
		Activity activity = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(info.name), launcher).setup().get();
		System.out.println("Started " + info.name + ": " + activity.getTitle());
		// Assumes the launcher activity is a PreferenceActivity; otherwise the cast throws
		// ClassCastException.
		PreferenceScreen screen = ((PreferenceActivity) activity).getPreferenceScreen();
		for (int i = 0; i < screen.getPreferenceCount(); i++) {
			Preference pref = screen.getPreference(i);
			System.out.println("  " + pref.getTitle() + " | " + pref.getSummary());
		}
		// getLatestDialog returns null when no dialog was made, hence the check.
		Dialog hint = ShadowDialog.getLatestDialog();
		if (hint != null && hint.isShowing()) {
			System.out.println("Dialog up: "
					+ ((TextView) hint.findViewById(android.R.id.title)).getText());
		}
	}
}
