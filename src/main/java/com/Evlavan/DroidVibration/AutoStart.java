/*
 * Starts the vibration service when a broadcast arrives and any of the DialPhone, AnswerPhone or
 * HangUpPhone switches is on, and does nothing when all three are off. If the SIM is not ready, it
 * schedules a broadcast with the AutoStart action one second later instead of starting the
 * service.
 */
package com.Evlavan.DroidVibration;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AutoStart extends BroadcastReceiver {
	private SharedPreferences prefs;
	private final String packageName = "com.Evlavan.DroidVibration";
	private final String logTag = "DroidVibration";
	/**
	 * Delay before each retry while the SIM state is not READY.
	 */
	private final long retryDelayMillis = 1000L;
	private boolean anyCallEnabled;
	private TelephonyManager telephonyManager;
	private AlarmManager alarmManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = context.getSharedPreferences(packageName,
				Context.MODE_PRIVATE);
		anyCallEnabled = prefs.getBoolean("DialPhone", false)
				|| prefs.getBoolean("AnswerPhone", false)
				|| prefs.getBoolean("HangUpPhone", false);
		if (anyCallEnabled == true) {
			telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
				Log.d(logTag, "DroidVibration AutoStart successed");
				Intent si = new Intent();
				si.setClass(context, mService.class);
				context.startService(si);
			} else {
				Log.d(logTag, "AutoStart will try it again");
				alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent i = new Intent();
				i.setAction("com.Evlavan.DroidVibration.AutoStart");
				// The same request code, flags and action give an equal PendingIntent on each
				// retry, so AlarmManager.set replaces an earlier pending alarm rather than adding
				// one.
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis()
						+ retryDelayMillis, pi);
			}
		}
	}
}
