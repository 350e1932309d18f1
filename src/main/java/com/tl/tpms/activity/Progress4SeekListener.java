package com.tl.tpms.activity;

import android.util.Log;
import android.widget.SeekBar;

import java.math.BigDecimal;

/**
 * Slider listener for the rl value, in tenths. It is kept at least 0.1 below rhValue, mirroring
 * the rh listener's lower bound.
 */
class Progress4SeekListener implements SeekBar.OnSeekBarChangeListener {
	final SettingActivity activity;
	Progress4SeekListener(SettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			Log.d("kEWW_SET", "progress4 = " + progress);
			activity.rlValue = (float) progress / 10;
			// Despite its name, this local holds the current rh value, which is the ceiling here.
			float RHMaxValue = activity.rhValue;
			Log.d("kEWW_SET", "RLMaxValue = " + RHMaxValue + ", " + 0.1f + ", " + (RHMaxValue - 0.1f));
			if (activity.rlValue > RHMaxValue - 0.1f) {
				// Exact decimal subtraction: rh 3.0 gives 2.9, so it is stored as 29 tenths rather
				// than 28.
				activity.rlValue = new BigDecimal(Float.toString(RHMaxValue)).subtract(new BigDecimal(Float.toString(0.1f))).floatValue();
			}
			if ((int) (activity.rlValue * 10) != MainActivity.rearPressMin) {
				MainActivity.rearPressMin = (int) (activity.rlValue * 10);
				activity.setChangeFlag = true;
			}
			activity.updatePressText(activity.rlPressValue, activity.rlValue);
			// Snaps the thumb back. The repeated callback has fromUser false and is skipped.
			activity.rlSeekBar.setProgress((int) (activity.rlValue * 10));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
