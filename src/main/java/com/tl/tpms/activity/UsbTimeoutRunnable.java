/*
 * Posted with a delay. When it runs, it calls backToLauncher with no state check.
 */
package com.tl.tpms.activity;

/**
 * When run, returns the app to the launcher.
 */
class UsbTimeoutRunnable implements Runnable {
    final MainActivity activity;
    UsbTimeoutRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.backToLauncher();
    }
}
