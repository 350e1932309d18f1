/*
 * Confirms exit from the main screen by returning to the launcher first and then closing the exit
 * dialog.
 */
package com.tl.tpms.activity;

import android.view.View;

class ExitClickListener implements View.OnClickListener {
    final MainActivity activity;
    ExitClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        activity.backToLauncher();
        activity.exitDialog.dismiss();
    }
}
