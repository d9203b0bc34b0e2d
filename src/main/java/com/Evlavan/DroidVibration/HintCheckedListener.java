/*
 * Closes the hint dialog once its box is ticked and saves showDialog as false, so Settings no
 * longer opens it on creation.
 */
package com.Evlavan.DroidVibration;

import android.widget.CompoundButton;

final class HintCheckedListener implements CompoundButton.OnCheckedChangeListener {
	private Settings settings;
	
	HintCheckedListener(Settings _settings) {
		settings = _settings;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			settings.hintDialog.dismiss();
			settings.editor.putBoolean("showDialog", false);
			settings.editor.commit();
		}
	}
}
