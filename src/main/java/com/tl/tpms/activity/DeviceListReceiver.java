/*
 * Rescans the device list whenever a USB device is attached, and ignores every other broadcast
 * action.
 */
package com.tl.tpms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

class DeviceListReceiver extends BroadcastReceiver {
    final DeviceListActivity activity;
    DeviceListReceiver(DeviceListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Putting the constant first means a null action compares false instead of throwing.
        if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            activity.scanDevices();
        }
    }
}
