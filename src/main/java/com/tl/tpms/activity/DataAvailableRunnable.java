package com.tl.tpms.activity;

import com.tl.tpms.log.Logger;

/**
 * Passes one received frame to tireData.
 */
class DataAvailableRunnable implements Runnable {
    final UartBroadcastReceiver receiver;
    final byte[] data;
    DataAvailableRunnable(UartBroadcastReceiver receiver, byte[] data) {
        this.receiver = receiver;
        this.data = data;
    }
    @Override
    public void run() {

        try {
            byte[] rxValue = data;
            int length = rxValue.length;
            if (rxValue != null) {
                receiver.activity.tireData.feed(rxValue, length);
            }
        } catch (Exception e) {
            Logger.logError(e.toString());
        }
    }

}
