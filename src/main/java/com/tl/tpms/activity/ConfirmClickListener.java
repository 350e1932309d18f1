/*
 * Handles the confirm button of the wheel-change dialog by closing the dialog, showing progress,
 * then swapping the wheels.
 */
package com.tl.tpms.activity;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
	final MainActivity activity;
	ConfirmClickListener(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.changeWheelDialog.dismiss();	
		activity.showChangeWheelProgress();
		activity.swapWheels();
	}
}
