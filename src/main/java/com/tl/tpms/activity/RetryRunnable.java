package com.tl.tpms.activity;

import com.tl.tpms.log.Logger;

/**
 * Sends the select frame for sensor inflatId. On failure, it resets the image of the wheel at
 * position and closes the inflate dialog.
 */
class RetryRunnable implements Runnable {
	final MainActivity activity;
	final int inflatId;

	final int position;

	RetryRunnable(MainActivity activity, int inflatId, int position) {
		this.activity = activity;
		this.inflatId = inflatId;
		this.position = position;
	}

	@Override
	public void run() {
		boolean success = activity.sendPair(inflatId);
		Logger.logError("KEWW_MAIN success = " + success);
		if (!success) {
			// The failure cleanup is posted to the handler, so the UI work runs on the handler's
			// thread.
			activity.handler.post(new RetryDismissRunnable(this));
		}
	}
}
