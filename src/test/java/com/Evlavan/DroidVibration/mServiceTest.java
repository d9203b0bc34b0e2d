/*
 * Robolectric tests for mService, which vibrates on call state changes. Each test stores switches
 * and pattern choices in the app's preferences and starts the service. It then drives the call
 * state through the telephony shadow and checks the vibrator shadow's last pattern. Answer
 * detection runs on a separate RadioLogReader thread, so those tests write the file named by the
 * RADIO_LOG environment variable and poll until the thread acts. Other tests check that changed
 * preferences take effect while the service runs, including the ongoing notification and
 * foreground state.
 */
package com.Evlavan.DroidVibration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class mServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("com.Evlavan.DroidVibration",
			Context.MODE_PRIVATE);
	private final ShadowVibrator vibrator = shadowOf(app.getSystemService(Vibrator.class));
	private final NotificationManager notificationManager = app
			.getSystemService(NotificationManager.class);
	/**
	 * The tests expect the notification under the hash of this string as its id.
	 */
	private final int notificationId = "DroidVibration".hashCode();
	/**
	 * Expected patterns for choice 1 (Medium) here and choice 2 (Double) on the next line.
	 */
	private final long[] medium = { 0, 300 };
	private final long[] doubled = { 0, 100, 100, 100, 50 };

	private ServiceController<mService> start() {
		// startCommand(0, 1) passes no flags and start id 1.
		return Robolectric.buildService(mService.class).create().startCommand(0, 1);
	}

	private void call(int state) {
		// Setting the shadow's call state notifies listeners; idling the main looper lets the
		// service's listener run before the asserts.
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void radioLog(String line, boolean append) throws IOException {
		// When append is false the file is truncated, so each test that passes false begins with a
		// fresh log.
		try (FileWriter log = new FileWriter(System.getenv("RADIO_LOG"), append)) {
			log.write(line + "\n");
		}
	}

	private void await(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about ten seconds, since the reader thread acts off the
		// main looper; the final check fails the test if the condition never held.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void dialAndHangUpVibrateOncePerStateWithTheirSwitchOn() {
		// Dial uses choice 1 (Medium); hangup is set to Double, but its switch stays off for now.
		prefs.edit().putBoolean("DialPhone", true).putString("vibrate_mode_dial_phone", "1")
				.putString("vibrate_mode_hangup_phone", "2").commit();
		start();
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertArrayEquals(medium, vibrator.getPattern());
		app.getSystemService(Vibrator.class).cancel();
		// A second OFFHOOK in a row and the following IDLE must not vibrate: dial fires once per
		// state change, and hangup is still off.
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(vibrator.isVibrating());

		prefs.edit().putBoolean("HangUpPhone", true).commit();
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		app.getSystemService(Vibrator.class).cancel();
		// With HangUpPhone on, going idle plays Double and leaves the vibrator running.
		call(TelephonyManager.CALL_STATE_IDLE);
		assertArrayEquals(doubled, vibrator.getPattern());
		assertTrue(vibrator.isVibrating());
	}

	@Test
	public void answerVibratesOnceForEachHigherCallIndex() throws Exception {
		// maxCallCount is static and outlives each test, so it is reset to 0 first.
		mService.maxCallCount = 0;
		// The bracketed 0042 is read as call index 42; being above 0, it vibrates and becomes the
		// new maximum.
		radioLog("D/RILJ (123): [0042]< GET_CURRENT_CALLS [id=1,ACTIVE,...]", false);
		prefs.edit().putBoolean("AnswerPhone", true).putString("vibrate_mode_answer_phone", "2")
				.commit();
		start();
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		await(() -> Arrays.equals(doubled, vibrator.getPattern()));
		assertEquals(42, mService.maxCallCount);

		// A later call: the reader reads the log from its start again. Lines at or below 42 don't
		// vibrate and so don't stop it; it reaches 43, which does.
		radioLog("D/RILJ (123): [0041]< GET_CURRENT_CALLS [id=1,ACTIVE,...]", true);
		radioLog("D/RILJ (123): [0043]< GET_CURRENT_CALLS [id=1,ACTIVE,...]", true);
		app.getSystemService(Vibrator.class).cancel();
		// IDLE then OFFHOOK begins a new call, so a new reader runs.
		call(TelephonyManager.CALL_STATE_IDLE);
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		await(() -> mService.maxCallCount == 43 && vibrator.isVibrating());

		// A call whose index is not above 43 doesn't vibrate; its reader stops when the call ends.
		call(TelephonyManager.CALL_STATE_IDLE);
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		call(TelephonyManager.CALL_STATE_IDLE);
		// Success means no RadioLogReader thread is left alive.
		await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread instanceof RadioLogReader));
	}

	@Test
	public void answerVibratesWhenTheCallIndexCannotBeRead() throws Exception {
		// This line has no bracketed index, yet answer must still vibrate.
		radioLog("D/RILJ (123): GET_CURRENT_CALLS id=1,ACTIVE]", false);
		prefs.edit().putBoolean("AnswerPhone", true).commit();
		start();
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		await(() -> vibrator.isVibrating());
	}

	@Test
	public void changedSettingsApplyWhileRunning() {
		start();
		// Written after start, so the service must pick up the change while running.
		prefs.edit().putBoolean("DialPhone", true).putString("vibrate_mode_dial_phone", "2").commit();
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertArrayEquals(doubled, vibrator.getPattern());
	}

	@Test
	public void ongoingNotificationFollowsItsSwitchAndTheService() {
		prefs.edit().putBoolean("NotificationEnabled", true).putBoolean("AnswerPhone", true)
				.putBoolean("DialPhone", true).commit();
		ServiceController<mService> service = start();
		Notification notification = shadowOf(notificationManager).getNotification(notificationId);
		assertEquals("DroidVibration is running", notification.tickerText);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Applying the RemoteViews inflates the layout so its text views can be read.
		View view = notification.contentView.apply(app, null);
		assertEquals("true", ((TextView) view.findViewById(R.id.inTextView)).getText());
		assertEquals("false", ((TextView) view.findViewById(R.id.outTextView)).getText());

		prefs.edit().putBoolean("NotificationEnabled", false).commit();
		assertNull(shadowOf(notificationManager).getNotification(notificationId));
		prefs.edit().putBoolean("NotificationEnabled", true).commit();
		assertNotNull(shadowOf(notificationManager).getNotification(notificationId));

		// After destroy, the notification is gone and call changes no longer vibrate.
		service.destroy();
		assertNull(shadowOf(notificationManager).getNotification(notificationId));
		call(TelephonyManager.CALL_STATE_OFFHOOK);
		assertNull(vibrator.getPattern());
	}

	@Test
	public void foregroundFollowsItsSwitch() {
		// With setForeground on, start posts a foreground notification.
		prefs.edit().putBoolean("setForeground", true).commit();
		mService service = start().get();
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertFalse(shadowOf(service).isForegroundStopped());

		// Turning foreground off leaves no notification while NotificationEnabled is off; the
		// second round shows it stays when that switch is on.
		prefs.edit().putBoolean("setForeground", false).commit();
		assertTrue(shadowOf(service).isForegroundStopped());
		assertNull(shadowOf(notificationManager).getNotification(notificationId));

		prefs.edit().putBoolean("NotificationEnabled", true).putBoolean("setForeground", true)
				.commit();
		assertFalse(shadowOf(service).isForegroundStopped());
		prefs.edit().putBoolean("setForeground", false).commit();
		assertTrue(shadowOf(service).isForegroundStopped());
		assertNotNull(shadowOf(notificationManager).getNotification(notificationId));
	}
}
