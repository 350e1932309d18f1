/*
 * If the inflate dialog is dismissed while inflating, this replaces the pairing timeout with the
 * inflate timeout, resets the chosen wheel image and restarts retrying.
 */
package com.tl.tpms.activity;

import android.content.DialogInterface;

import com.tl.tpms.log.Logger;

class InflatDismissListener implements DialogInterface.OnDismissListener {
	final MainActivity activity;
	InflatDismissListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		Logger.logError("KEWW_MAIN onDismiss : mInflating = " + activity.inflating + ", mChooseInflatId = " + activity.chooseInflatId);
		if (activity.inflating) {
			activity.handler.removeCallbacks(activity.inflatPairTimeoutTask);
			// 120*1000 milliseconds means the inflate timeout fires after 120 seconds.
			activity.handler.postDelayed(activity.inflatTimeoutTask, 120*1000);
			activity.resetWheelImage(activity.chooseWheel);
			activity.startInflatRetry();
			activity.inflatDialog.dismiss();
		}	
	}
}
