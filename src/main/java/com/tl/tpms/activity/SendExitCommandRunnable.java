/*
 * Wraps sendExitCommand so it can be posted to a handler and run later. It makes no checks of its
 * own.
 */
package com.tl.tpms.activity;

/**
 * When run, sends the exit command.
 */
class SendExitCommandRunnable implements Runnable {
    final MainActivity activity;
    SendExitCommandRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        activity.sendExitCommand();
    }
}
