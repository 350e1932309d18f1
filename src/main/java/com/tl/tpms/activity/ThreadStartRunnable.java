/*
 * Starts the send-all task on a new thread, unlike RefreshRunnable, which runs it on the calling
 * thread.
 */
package com.tl.tpms.activity;

class ThreadStartRunnable implements Runnable {
    final MainActivity activity;
    ThreadStartRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        new Thread(activity.sendAllRunner).start();
    }
}
