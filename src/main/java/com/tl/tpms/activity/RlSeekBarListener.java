/*
 * Turns a user drag of the rl slider into tenths and clamps it below rhValue. It stores the result
 * in the shared MainActivity.rearPressMin when it changes, then refreshes the label and the thumb.
 */
package com.tl.tpms.activity;

import android.util.Log;
import android.widget.SeekBar;

import java.math.BigDecimal;

/**
 * Slider listener for the rl value, in tenths. It is kept at least 0.1 below rhValue, mirroring
 * the rh listener's lower bound.
 */
class RlSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SettingActivity activity;
	RlSeekBarListener(SettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			Log.d("kEWW_SET", "progress4 = " + progress);
			// Float division, so progress 27 gives 2.7.
			activity.rlValue = (float) progress / 10;
			// Only rl moves here. rhValue is read as the upper bound and left as it is.
			float rlMaxValue = activity.rhValue;
			Log.d("kEWW_SET", "RLMaxValue = " + rlMaxValue + ", " + 0.1f + ", " + (rlMaxValue - 0.1f));
			// Example: with rhValue 3.0, a drag to 32 gives 3.2. That is above 2.9, so the clamp
			// applies.
			if (activity.rlValue > rlMaxValue - 0.1f) {
				// Exact decimal subtraction: rh 3.0 gives 2.9, so it is stored as 29 tenths rather
				// than 28.
				activity.rlValue = new BigDecimal(Float.toString(rlMaxValue)).subtract(new BigDecimal(Float.toString(0.1f))).floatValue();
			}
			// Comparing against the shared static raises setChangeFlag only on a real change. A
			// drag back to the stored value leaves the flag alone.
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
