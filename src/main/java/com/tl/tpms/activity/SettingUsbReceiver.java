/*
 * Finishes the settings activity when a USB detach broadcast arrives. Every other action is
 * ignored.
 */
package com.tl.tpms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

/**
 * Closes the settings screen when the USB device is detached.
 */
class SettingUsbReceiver extends BroadcastReceiver {
    final SettingActivity activity;
    SettingUsbReceiver(SettingActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the constant, so an intent with a null action simply does not match.
        if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(intent.getAction())) {
            activity.finish();
        }
    }
}
