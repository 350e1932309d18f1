/*
 * Ends the current process by killing its own pid from a named thread. Nothing in the process runs
 * after that call.
 */
package com.tl.tpms.crash;

/**
 * Ends the app's own process once a crash policy has handled an uncaught exception.
 */
class KillSelfThread extends Thread {
    KillSelfThread(CrashWatchDog watchDog, String name) {
        super(name);
    }

    @Override
    public void run() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
