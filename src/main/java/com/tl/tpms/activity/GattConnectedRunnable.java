/*
 * Applies a UART connected broadcast by logging the current USB device name, showing the connected
 * label when a device is known, marking uartState as connected and scheduling a delayed send.
 */
package com.tl.tpms.activity;

import com.tl.tpms.R;
import com.tl.tpms.log.Logger;

class GattConnectedRunnable implements Runnable {
    final UartBroadcastReceiver receiver;
    GattConnectedRunnable(UartBroadcastReceiver receiver) {
        this.receiver = receiver;
    }
    @Override
    public void run() {
        // The null check on the device makes the log print null instead of throwing.
        Logger.logError("UART_PROFILE_CONNECTED "
                + " mUsbDevice = " + (receiver.activity.usbDevice != null
                ? receiver.activity.usbDevice.getDeviceName() : null));
        // The label is updated only when a USB device is known, but uartState is set either
        // way.
        if (receiver.activity.usbDevice != null) {

            receiver.activity.deviceNameView.setText(R.string.tpms_conect);
            receiver.activity.deviceNameView.setTextColor(receiver.activity.getResources()
                    .getColor(R.color.white));
        }
        // A value of 1 marks the link as connected; the disconnect runnable and the USB detach
        // handler set it back to 0.
        receiver.activity.uartState = 1;
        receiver.activity.sendDataLater("ACTION_GATT_CONNECTED");

    }
}
