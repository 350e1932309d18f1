/*
 * Turns a user drag of the rh slider into tenths and raises it to at least 0.1 above rlValue. The
 * result goes to the shared MainActivity.rearPressMax along with the change flag, and then the
 * label and the thumb are refreshed.
 */
package com.tl.tpms.activity;

import android.util.Log;
import android.widget.SeekBar;

import java.math.BigDecimal;

/**
 * Slider listener for the rh value, in tenths. It is kept at least 0.1 above rlValue.
 */
class RhSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SettingActivity activity;
	RhSeekBarListener(SettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			Log.d("kEWW_SET", "progress3 = " + progress);
			// Float division, so progress 28 gives 2.8.
			activity.rhValue = (float) progress/10;
			// Only rh moves here. rlValue is read as the lower bound and left as it is.
			float rhMinValue = activity.rlValue;
			// Example: with rlValue 2.5, a drag to 24 gives 2.4. That is below 2.6, so it is
			// raised to 2.6 and stored as 26.
			if (activity.rhValue < rhMinValue + 0.1f) {
				// Exact decimal addition: rl 2.0 gives 2.1, so the int tenths come out as 21
				// rather than a truncated 20.
				activity.rhValue = new BigDecimal(Float.toString(rhMinValue)).add(new BigDecimal(Float.toString(0.1f))).floatValue();
			}
			// The stored limit is in tenths, and the flag is raised only on a real change.
			if ((int)(activity.rhValue * 10) != MainActivity.rearPressMax) {
				MainActivity.rearPressMax = (int) (activity.rhValue * 10);
				activity.setChangeFlag = true;
			}
			// The label shows the clamped value.
			activity.updatePressText(activity.rhPressValue, activity.rhValue);
			// Snaps the thumb to the clamped value. This re-entry arrives with fromUser false and
			// is ignored.
			activity.rhSeekBar.setProgress((int)(activity.rhValue * 10));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
