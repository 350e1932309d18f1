/*
 * Runs as a delayed task, and uiState is read when it runs rather than when it was posted. A late
 * run after change mode was left some other way therefore does nothing.
 */
package com.tl.tpms.activity;

/**
 * Exits change mode only while uiState is 2. It then schedules a delayed data send.
 */
class ChangeWheelTimeoutRunnable implements Runnable {
    final MainActivity activity;
    ChangeWheelTimeoutRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        if (activity.uiState == 2) {
            activity.exitChange(true);
            activity.sendDataLater("mExitChangeModeRunnable");
        }
    }
}
