/*
 * Meant to be posted with a delay. The state is checked when it runs, so an earlier exit from
 * pairing makes the run harmless.
 */
package com.tl.tpms.activity;

/**
 * Leaves sensor-pairing mode only while uiState is 1. In any other state it does nothing.
 */
class InflatTimeoutRunnable implements Runnable{
    final MainActivity activity;
    InflatTimeoutRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        if (activity.uiState == 1) {
            activity.exitInflat(true);
        }
    }
}
