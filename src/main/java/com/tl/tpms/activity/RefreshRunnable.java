/*
 * Sends the setting data, then runs the send-all task directly on the calling thread.
 */
package com.tl.tpms.activity;

class RefreshRunnable implements Runnable {
    final MainActivity activity;
    RefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.sendSetData();
        activity.sendAllRunner.run();
    }
}
