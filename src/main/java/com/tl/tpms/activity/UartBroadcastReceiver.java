/*
 * Routes UART service broadcasts to the main activity. The connected, data-available and
 * disconnected actions each become a runnable passed to runOnUiThread, so view and state changes
 * happen on the UI thread. Any other action is ignored.
 */
package com.tl.tpms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class UartBroadcastReceiver extends BroadcastReceiver {
    final MainActivity activity;
    UartBroadcastReceiver(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is dropped before getAction could throw.
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if ("com.nordicsemi.nrfUART.ACTION_GATT_CONNECTED".equals(action)) {
            GattConnectedRunnable connectedRunnable = new GattConnectedRunnable(this);
            activity.runOnUiThread(connectedRunnable);
        } else if ("com.nordicsemi.nrfUART.ACTION_DATA_AVAILABLE".equals(action)) {
            // getByteArrayExtra returns null when the extra is missing, and DataAvailableRunnable
            // catches the resulting exception.
            final byte[] txValue = intent
                    .getByteArrayExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
            DataAvailableRunnable dataRunnable = new DataAvailableRunnable(this, txValue);
            activity.runOnUiThread(dataRunnable);
        } else if ("com.nordicsemi.nrfUART.ACTION_GATT_DISCONNECTED".equals(action)) {
            GattDisconnectedRunnable disconnectedRunnable = new GattDisconnectedRunnable(this, context);
            activity.runOnUiThread(disconnectedRunnable);
        }
    }
}
