/*
 * Cancels a wheel swap: closes the dialog, restores both selected wheel images, clears the
 * selections and restarts the change-wheel timeout.
 */
package com.tl.tpms.activity;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
	final MainActivity activity;
	ResetClickListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.changeWheelDialog.dismiss();
		// The images are reset before the indices become -1, because the reset still needs the old
		// positions.
		activity.resetWheelImage(activity.checkFirstWheel);
		activity.resetWheelImage(activity.checkSecondWheel);
		activity.checkFirstWheel = -1;
		activity.checkSecondWheel = -1;
		activity.handler.removeCallbacks(activity.changeWheelTimeoutTask);
		// The timeout is restarted at 120 seconds.
		activity.handler.postDelayed(activity.changeWheelTimeoutTask, 120*1000);
	}
}
