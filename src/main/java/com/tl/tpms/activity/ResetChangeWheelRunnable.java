/*
 * Undoes a wheel-swap selection. It closes the progress dialog if one exists, restores both wheel
 * images, sets both choices to -1 and restarts changeWheelTimeoutTask on the handler.
 */
package com.tl.tpms.activity;

/**
 * Clears both chosen wheels after a swap attempt and restarts the swap timeout.
 */
class ResetChangeWheelRunnable implements Runnable {
    final MainActivity activity;
    ResetChangeWheelRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // The dialog may never have been created, so it is dismissed only when present.
        if (activity.changeProgressDialog != null) {
            activity.changeProgressDialog.dismiss();
        }
        // The images must be reset before the indices are cleared, because the reset uses them.
        activity.resetWheelImage(activity.checkFirstWheel);
        activity.resetWheelImage(activity.checkSecondWheel);
        // -1 is the value both fields hold when no wheel is chosen.
        activity.checkFirstWheel = -1;
        activity.checkSecondWheel = -1;
        // Removing the task before posting leaves only one pending timeout, due in 120 s.
        activity.handler.removeCallbacks(activity.changeWheelTimeoutTask);
        activity.handler.postDelayed(activity.changeWheelTimeoutTask, 120*1000);
    }
}
