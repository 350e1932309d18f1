package com.tl.tpms.activity;

import com.tl.tpms.log.Logger;

/**
 * Tries to pair wheel hIndex. On failure, it resets wheel fIndex's image and closes the inflate
 * dialog.
 */
class RetryRunnable implements Runnable {
	final MainActivity activity;
	final int hIndex;

	final int fIndex;

	RetryRunnable(MainActivity activity, int hIndex, int fIndex) {
		this.activity = activity;
		this.hIndex = hIndex;
		this.fIndex = fIndex;
	}

	@Override
	public void run() {
		boolean success = activity.sendPair(hIndex);
		Logger.logError("KEWW_MAIN success = " + success);
		if (!success) {

			RetryDismissRunnable mRetryRunner = new RetryDismissRunnable(this);
			// The failure cleanup is posted to the handler, so the UI work runs on the handler's
			// thread.
			activity.handler.post(mRetryRunner);
		}
	}
}
