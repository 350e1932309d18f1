/*
 * Confirms the set-default dialog by resetting settings, reporting the click event through
 * PreferenceUtil and then closing the dialog.
 */
package com.tl.tpms.activity;

import android.view.View;

import com.tl.tpms.log.PreferenceUtil;

class SetDefaultClickListener implements View.OnClickListener {
	final SettingActivity activity;
	SetDefaultClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.resetToDefaults();
		PreferenceUtil.reportEvent(activity, "Tpms_Click_Setdefault");
		activity.setDefaultDialog.dismiss();
	}
}
