/*
 * Handles the front high-pressure slider. Slider progress is in tenths of a bar and is turned into
 * a float value that is kept at least 0.1 above the front low value. The result is written to
 * MainActivity.frontPressMax in tenths, the change is flagged, and both the label and the slider
 * are redrawn.
 */
package com.tl.tpms.activity;

import android.util.Log;
import android.widget.SeekBar;

import java.math.BigDecimal;

class FhSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final SettingActivity owner;

	FhSeekBarListener(SettingActivity settingActivity) {
		owner = settingActivity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The setProgress call at the end triggers this method again with fromUser false, and this
		// return stops that call from recursing.
		if (!fromUser) {
			return;
		}

		owner.fhValue = (float) progress / 10.0f;
		Log.d("kEWW_SET", "progress1 = " + progress);
		Log.d("kEWW_SET", "mFHValue1 = " + owner.fhValue);
		float fhMinValue = owner.flValue;

		// FH值 更新
		if (owner.fhValue < fhMinValue + 0.1f) {
			owner.fhValue = new BigDecimal(Float.toString(fhMinValue)).add(new BigDecimal(Float.toString(0.1f))).floatValue();
		}
		Log.d("kEWW_SET", "mFHValue = " + owner.fhValue);

		// setChangeFlag is raised only when the value in tenths actually differs from the stored
		// one.
		if ((int) (owner.fhValue * 10) != MainActivity.frontPressMax) {
			MainActivity.frontPressMax = (int) (owner.fhValue * 10);
			owner.setChangeFlag = true;
		}
		owner.updatePressText(owner.fhPressValue, owner.fhValue);

		Log.d("kEWW_SET", "HFMinValue = " + fhMinValue);
		owner.fhSeekBar.setProgress((int) (owner.fhValue * 10));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
