/*
 * Failure path of a pairing retry: resets the wheel image at the task's position and closes the
 * inflate dialog if one exists.
 */
package com.tl.tpms.activity;

class RetryDismissRunnable implements Runnable {
	final RetryRunnable task;

	RetryDismissRunnable(RetryRunnable task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.activity.resetWheelImage(task.position);
		if (task.activity.inflatDialog != null) {
			task.activity.inflatDialog.dismiss();
		}
	}

}
