/*
 * Stops monitoring in the UART service when it is bound, and closes the warning dialog either way.
 */
package com.tl.tpms.activity;

import android.view.View;

class StopClickListener implements View.OnClickListener {
    final MainActivity activity;
    StopClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if (activity.uartService != null) {
            activity.uartService.stopMonitor();
        }
        activity.warningDialog.dismiss();
    }
}
