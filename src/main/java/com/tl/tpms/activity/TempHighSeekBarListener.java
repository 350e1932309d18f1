/*
 * Copies each user drag of the high-temperature slider into tempHigh and the shared
 * MainActivity.tempMax, then updates the label.
 */
package com.tl.tpms.activity;

import android.util.Log;
import android.widget.SeekBar;

/**
 * Slider listener for the high temperature limit. Progress is used as-is, with no scaling and no
 * clamp.
 */
class TempHighSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SettingActivity activity;
	TempHighSeekBarListener(SettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser) {
			Log.d("kEWW_SET", "progress5 = " + progress);
			activity.tempHigh = progress;
			// The change flag is set only when the shared limit actually changes.
			if (activity.tempHigh != MainActivity.tempMax) {
				MainActivity.tempMax = activity.tempHigh;
				activity.setChangeFlag = true;
			}
			// Nothing is clamped here, so unlike the pressure listeners it never calls setProgress
			// and causes no re-entry.
			activity.updateTempText(activity.tempHText, activity.tempHigh);
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

}
