/*
 * Click handler for a preference that uses the Settings activity it is given both to read a string
 * resource and to start a view intent; it always reports the click handled.
 */
package com.Evlavan.DroidVibration;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

final class DonateClickListener implements Preference.OnPreferenceClickListener {
	private Settings settings;

	DonateClickListener(Settings _settings) {
		settings = _settings;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		// Opens the donation page, whose address is the donate_url string.
		settings.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(settings
				.getResources().getString(R.string.donate_url))));
		return true;
	}
}
