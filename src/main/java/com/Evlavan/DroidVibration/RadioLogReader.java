package com.Evlavan.DroidVibration;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads "logcat -b radio" and vibrates once for each call index above maxCallCount, then stops
 * reading, as it does when close() is called at the call's end.
 */
final class RadioLogReader extends Thread {
	private mService service;
	private volatile Process process;
	
	RadioLogReader(mService _mService) {
		service = _mService;
	}

	/** Stops the logcat process, so a reader that has not vibrated ends too. */
	final void close() {
		interrupt();
		if (process != null) {
			process.destroy();
		}
	}

	@Override
	public final void run() {
		BufferedReader reader = null;
		String line;

		super.run();
		try {
			process = Runtime.getRuntime().exec("logcat -b radio");
			// close() may have run before the process was there.
			if (isInterrupted()) {
				process.destroy();
			}
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while ((line = reader.readLine()) != null) {
				if (line.contains("GET_CURRENT_CALLS") && line.contains("ACTIVE")) {
					//Getting the call's index.
					Log.d("DroidVibration", "getNumber = " + line);
					// indexOf("[") + 1 is 0 when "[" is absent, and then the else branch runs, as it
					// does when "]" is missing. For "[2]", the substring is "2".
					int callIndexStart = line.indexOf("[") + 1;
					int callIndexEnd = line.indexOf("]");
					if (callIndexStart != 0 && callIndexEnd != -1) {
						service.callCount = Integer.parseInt(line.substring(callIndexStart, callIndexEnd));
						//Vibrate while the call's index is greater than maxCallCount.
						if (service.callCount > mService.maxCallCount) {
							Log.d("DroidVibration", "vibrating = " + line);
							// maxCallCount is static. It outlives this thread and service instance
							// within the process and is only ever raised.
							mService.maxCallCount = service.callCount;
							service.vibrator.vibrate(service.answerPattern, -1);
							//Stop the logcat process.
							process.destroy();
							reader.close();
							System.gc();
						}
					}
					//Vibrate anyway if could not get the call's index.
					else {
						Log.d("DroidVibration", "vibrating = " + line);
						service.vibrator.vibrate(service.answerPattern, -1);
						//Stop the logcat process.
						process.destroy();
						reader.close();
						System.gc();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
