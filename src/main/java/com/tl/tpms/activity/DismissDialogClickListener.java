/*
 * Click handler that closes the settings screen's setDefaultDialog without resetting anything.
 */
package com.tl.tpms.activity;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener {
    final SettingActivity activity;
    DismissDialogClickListener(SettingActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.setDefaultDialog.dismiss();
    }
}
