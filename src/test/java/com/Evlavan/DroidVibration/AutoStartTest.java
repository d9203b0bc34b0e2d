/*
 * Robolectric tests for what a boot-completed broadcast does. With the answer switch on and the
 * SIM not ready, no service starts. Instead an alarm is set for within a second, and its pending
 * broadcast carries the AutoStart action. Firing that alarm once the SIM is ready starts mService.
 * With nothing stored in preferences, boot neither starts a service nor schedules an alarm.
 */
package com.Evlavan.DroidVibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final TelephonyManager telephonyManager = app.getSystemService(TelephonyManager.class);
	private final AlarmManager alarmManager = app.getSystemService(AlarmManager.class);

	/**
	 * Receivers run on the main looper, so it is idled to let them finish before the test inspects
	 * their effects.
	 */
	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsTheServiceOnceTheSimIsReady() throws Exception {
		// commit writes synchronously, so the switch is in place before the boot broadcast is
		// delivered.
		app.getSharedPreferences("com.Evlavan.DroidVibration", Context.MODE_PRIVATE).edit()
				.putBoolean("AnswerPhone", true).commit();
		shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_NOT_READY);
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).getNextScheduledAlarm();
		// The trigger time is absolute wall-clock milliseconds, so the difference must lie in (0,
		// 1000]: a retry due within one second.
		long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(delay > 0 && delay <= 1000);
		assertEquals("com.Evlavan.DroidVibration.AutoStart",
				shadowOf(alarm.operation).getSavedIntent().getAction());

		// The alarm fires: its broadcast reaches AutoStart again, now with the SIM ready.
		shadowOf(telephonyManager).setSimState(TelephonyManager.SIM_STATE_READY);
		// send delivers the pending intent's broadcast; the looper is then idled so the receiver
		// runs.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(mService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void bootDoesNothingWithAllSwitchesOff() {
		broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(alarmManager).getNextScheduledAlarm());
	}
}
