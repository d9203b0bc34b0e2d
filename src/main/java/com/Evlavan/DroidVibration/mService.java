/*
 * Runs in the background, listening for call state changes through CallStateListener and vibrating
 * on dial, answer or hang-up with the patterns chosen in the preferences file. onStart loads the
 * switches and patterns, registers ServicePrefsListener for later changes and builds the
 * notification view. onDestroy stops the call listening and removes the notification. The
 * listeners and RadioLogReader read and write its package-level fields directly.
 */
package com.Evlavan.DroidVibration;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

public class mService extends Service {
	/**
	 * Static, so the highest call index that has vibrated outlives a service instance;
	 * RadioLogReader vibrates only for a larger index.
	 */
	static int maxCallCount = 0;
	/**
	 * Compared by CallStateListener so a repeated state does not vibrate twice. It starts at 0,
	 * which is CALL_STATE_IDLE, so a first IDLE does not vibrate.
	 */
	int lastCallState;
	int callCount;

	/**
	 * Off and on times in milliseconds; indexes 0, 1 and 2 match the stored values "0", "1" and
	 * "2".
	 */
	private final long[] shortPattern = { 0, 100 };
	private final long[] mediumPattern = { 0, 300 };
	private final long[] doublePattern = { 0, 100, 100, 100, 50 };
	final long[][] patterns = { shortPattern, mediumPattern, doublePattern };

	/**
	 * Defaults until onStart reads the stored choices.
	 */
	long[] answerPattern = shortPattern;
	long[] hangUpPattern = shortPattern;
	long[] dialPattern = shortPattern;

	private SharedPreferences prefs;
	private TelephonyManager telephonyManager;
	private Notification notification;
	private RemoteViews notificationView;
	private NotificationManager notificationManager;
	Vibrator vibrator;
	private static boolean running = true;
	boolean answerEnabled = false;
	boolean hangUpEnabled = false;
	boolean dialEnabled = false;

	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new ServicePrefsListener(this);
	private PhoneStateListener callStateListener = new CallStateListener(this);

	final void showNotification(boolean show) {
		if (show) {
			notification = new Notification();
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			// notificationView is built in onStart, so showNotification(true) needs onStart to
			// have run first.
			notification.contentView = notificationView;
			notification.contentIntent = PendingIntent.getActivity(this, 0,
					new Intent(), 0);
			notification.tickerText = getResources().getString(
					R.string.app_notification_title);
			notification.icon = R.drawable.icon;
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is the hash of the app name, the same id that cancel and startForeground use,
			// so all three refer to one notification.
			notificationManager.notify(getResources().getString(R.string.app_name).hashCode(), notification);
		} else {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(getResources().getString(R.string.app_name).hashCode());
		}
	}

	/**
	 * Enters the foreground under the ongoing notification's id, or leaves it. Service's own
	 * setForeground(boolean) is final and does nothing.
	 */
	final void setForegroundEnabled(boolean foreground) {
		if (foreground) {
			showNotification(true);
			// showNotification(true) runs first so that notification is set before startForeground
			// uses it.
			startForeground(getResources().getString(R.string.app_name).hashCode(), notification);
		} else {
			// The ongoing notification stays only while NotificationEnabled is on.
			stopForeground(!prefs.getBoolean("NotificationEnabled", false));
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// telephonyManager and prefs are only set in onStart, so this relies on onStart having run.
		telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		showNotification(false);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.d("DroidVibration", "mService@onStart");
		super.onStart(intent, startId);
		prefs = getSharedPreferences("com.Evlavan.DroidVibration",
				Context.MODE_PRIVATE);
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		answerEnabled = prefs.getBoolean("AnswerPhone", false);
		hangUpEnabled = prefs.getBoolean("HangUpPhone", false);
		dialEnabled = prefs.getBoolean("DialPhone", false);
		telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// Without a ready SIM no call listener is registered, and no vibration happens until
		// onStart runs again.
		if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
		// Each stored value must parse to 0, 1 or 2; "0" is used when the key is unset.
		answerPattern = patterns[Integer.valueOf(prefs.getString("vibrate_mode_answer_phone", "0"))];
		hangUpPattern = patterns[Integer.valueOf(prefs.getString("vibrate_mode_hangup_phone", "0"))];
		dialPattern = patterns[Integer.valueOf(prefs.getString("vibrate_mode_dial_phone", "0"))];
		notificationView = new RemoteViews(getPackageName(),R.layout.notification);
		// The notification shows the answer and hang-up switches as "true" or "false".
		notificationView.setTextViewText(R.id.inTextView, Boolean.toString(prefs.getBoolean("AnswerPhone", false)));
		notificationView.setTextViewText(R.id.outTextView, Boolean.toString(prefs.getBoolean("HangUpPhone",	false)));
		showNotification(prefs.getBoolean("NotificationEnabled", false));
		// Foreground is only entered here; ServicePrefsListener leaves it when setForeground is
		// switched off.
		if (prefs.getBoolean("setForeground", false)) {
			setForegroundEnabled(true);
		}
	}	
}
