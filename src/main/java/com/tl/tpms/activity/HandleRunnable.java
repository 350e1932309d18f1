package com.tl.tpms.activity;

/**
 * When run, sends the exit command.
 */
class HandleRunnable implements Runnable {
    final MainActivity activity;
    HandleRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.sendExitCommand();
    }
}
