/*
 * Makes the stored view clickable again when run, so it can be posted to re-enable a control
 * later.
 */
package com.tl.tpms.activity;

import android.view.View;

class EnableClickableRunnable implements Runnable {
    final SettingActivity activity;
    final View view;
    EnableClickableRunnable(SettingActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }
    @Override
    public void run() {
        view.setClickable(true);
    }
}
