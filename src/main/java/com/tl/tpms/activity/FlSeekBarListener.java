/*
 * Turns a user drag of the fl slider into a value in tenths and clamps it below fhValue. It then
 * writes the value to the shared MainActivity.frontPressMin, marks the settings as changed, and
 * refreshes the label and the thumb.
 */
package com.tl.tpms.activity;

import android.util.Log;
import android.widget.SeekBar;

import java.math.BigDecimal;

/**
 * Slider listener for the fl value. Progress is in tenths, so progress 35 means 3.5. The value is
 * kept at least 0.1 below fhValue.
 */
class FlSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SettingActivity activity;
	FlSeekBarListener(SettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags are handled. setProgress below fires this callback again with fromUser
		// false, and this check keeps that from looping.
		if (fromUser) {
			// The cast comes before the division, so the fraction is kept: progress 35 gives 3.5,
			// where int division would give 3.
			activity.flValue = (float) progress/10;
			// Example: with fhValue 3.5, a drag to 40 gives 4.0. That is over 3.4, so it is
			// clamped to 3.4 and stored as 34.
			float flMaxValue = activity.fhValue;
			Log.d("kEWW_SET", "progress2 = " + progress + ", " + flMaxValue + ", ");
			if (activity.flValue > flMaxValue - 0.1f) {
				// Subtracting the decimal strings gives an exact tenth: fh 3.5 gives 3.4. Plain
				// float subtraction can land just under that and truncate to 33.
				activity.flValue = new BigDecimal(Float.toString(flMaxValue)).subtract(new BigDecimal(Float.toString(0.1f))).floatValue();
			}
			// The limit is stored in tenths, and the change flag is set only when the stored value
			// really differs.
			if ((int)(activity.flValue * 10) != MainActivity.frontPressMin) {
				MainActivity.frontPressMin = (int) (activity.flValue * 10);
				activity.setChangeFlag = true;
			}
			Log.d("kEWW_SET", "progress2 = " + activity.flValue);
			// The label shows the clamped value, not the raw progress.
			activity.updatePressText(activity.flPressValue, activity.flValue);
			// Moves the thumb back to the clamped position.
			activity.flSeekBar.setProgress((int)(activity.flValue * 10));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
