/*
 * Passes one received UART payload to the activity's tire data parser when run.
 */
package com.tl.tpms.activity;

import com.tl.tpms.log.Logger;

class DataAvailableRunnable implements Runnable {
    final UartBroadcastReceiver receiver;
    final byte[] data;
    DataAvailableRunnable(UartBroadcastReceiver receiver, byte[] data) {
        this.receiver = receiver;
        this.data = data;
    }
    @Override
    public void run() {

        // A null payload makes data.length throw, and that exception, like any parse failure, is
        // only logged.
        try {
            receiver.activity.tireData.feed(data, data.length);
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

}
