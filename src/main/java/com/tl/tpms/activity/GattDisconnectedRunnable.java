/*
 * Tears down state after a UART disconnect broadcast: it marks uartState 0, shows the
 * not-connected label, closes the service if bound, resets the activity and shows a toast asking
 * for manual connection.
 */
package com.tl.tpms.activity;

import android.content.Context;
import android.widget.Toast;

import com.tl.tpms.R;

class GattDisconnectedRunnable implements Runnable {
    final UartBroadcastReceiver receiver;
    final Context context;
    GattDisconnectedRunnable(UartBroadcastReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }
    @Override
    public void run() {
        receiver.activity.uartState = 0;
        receiver.activity.deviceNameView.setText(R.string.title_not_connected);
        receiver.activity.deviceNameView.setTextColor(receiver.activity.getResources()
                .getColor(R.color.white));
        // uartService is null once the service connection drops or USB is detached, so close is
        // skipped then.
        if (receiver.activity.uartService != null) {
            receiver.activity.uartService.close();
        }
        receiver.activity.resetAll();
        Toast.makeText(context,
                receiver.activity.getResources().getString(R.string.manual_connection),
                Toast.LENGTH_SHORT).show();
    }
}
