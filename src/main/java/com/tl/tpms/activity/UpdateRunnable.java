package com.tl.tpms.activity;

/**
 * When run, returns the app to the launcher.
 */
class UpdateRunnable implements Runnable {
    final MainActivity activity;
    UpdateRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.backToLauncher();
    }
}
