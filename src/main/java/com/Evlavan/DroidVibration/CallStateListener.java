package com.Evlavan.DroidVibration;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Vibrates on entering IDLE (hang-up) or OFFHOOK (dial). Repeated reports of the same state never
 * vibrate twice.
 */
final class CallStateListener extends PhoneStateListener {
	private mService service;
	private RadioLogReader radioLogReader;

	CallStateListener(mService _mService) {
		super();
		service = _mService;
	}

	@Override
	public final void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE: {
			// The call has ended: a reader still waiting for its ACTIVE line stops.
			if (radioLogReader != null) {
				radioLogReader.close();
			}
			if (service.hangUpEnabled && state != service.lastCallState) {
				Log.d("DroidVibration", "vibrate hangupPattern");
				service.vibrator.vibrate(service.hangUpPattern, -1);
			}
			break;
		}
		case TelephonyManager.CALL_STATE_OFFHOOK: {
			if (service.answerEnabled && state != service.lastCallState) {
				// Answer vibration is left to a thread that waits for an ACTIVE call line in the
				// radio log, until the call ends.
				radioLogReader = new RadioLogReader(service);
				radioLogReader.start();
			}
			if (service.dialEnabled && state != service.lastCallState) {
				Log.d("DroidVibration", "vibrate dialPattern");
				service.vibrator.vibrate(service.dialPattern, -1);
			}
			break;
		}
		case TelephonyManager.CALL_STATE_RINGING: {
			//Do nothing
			break;
		}
		}
		// Must run after the switch, because the checks above compare against the previous state.
		service.lastCallState = state;
	}
}
