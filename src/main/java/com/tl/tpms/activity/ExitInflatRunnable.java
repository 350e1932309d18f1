/*
 * When run, logs the event and then restarts the inflate retry flow on the main activity.
 */
package com.tl.tpms.activity;

import com.tl.tpms.log.Logger;

class ExitInflatRunnable implements Runnable {
    final MainActivity activity;
    ExitInflatRunnable(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        Logger.logError("KEWW_MAIN exitInflat");
        activity.startInflatRetry();
    }
}
