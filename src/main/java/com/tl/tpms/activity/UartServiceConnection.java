/*
 * Binds the main activity to UartService. On connect it stores the service and initializes it; a
 * failed initialize finishes the activity. When the activity's vendor and product ids are 1027 and
 * 24597, it looks that USB device up and connects to it; otherwise, or if no such device is found,
 * it opens the device list screen. On disconnect it clears the reference and resets activity
 * state.
 */
package com.tl.tpms.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tl.tpms.R;
import com.tl.tpms.service.UartService;
import com.tl.tpms.log.Logger;

class UartServiceConnection implements ServiceConnection {
    final MainActivity activity;
    UartServiceConnection(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onServiceConnected(ComponentName className, IBinder rawBinder) {
        try {
            UartService service = ((UartService.LocalBinder) rawBinder).getService();
            if (service == null) {
                Logger.logError("onServiceConnected : uartService is null");
            }
            Logger.logError("onServiceConnected : " + "onServiceConnected");

            activity.uartService = service;
            // The ids are checked only after initialize succeeds, so a service that failed to
            // initialize never connects.
            if (!activity.uartService.initialize()) {
                Logger.logError("onServiceConnected : " + "initialize faild");
                activity.finish();
            } else {
                Logger.logError("onServiceConnected : " + "mVendorid = " + activity.vendorId + ", mProductid = " + activity.productId);
                // Both ids must match, so vendor 1027 with any other product id still goes to the
                // device list.
                if (1027 == activity.vendorId && 24597 == activity.productId) {
                    activity.usbDevice = activity.findUsbDevice(1027, 24597);
                    Logger.logError("onServiceConnected " + "mUsbDevice " + activity.usbDevice);
                    if (activity.usbDevice != null) {
                        activity.deviceNameView.setText(R.string.tpms_conect);
                        activity.deviceNameView.setTextColor(activity.getResources().getColor(R.color.white));
                        // The label reads connected before connect is called; uartState is set
                        // later by the connected broadcast.
                        activity.uartService.connect(activity.usbDevice, 0);
                    } else {
                        Logger.logError("mUsbDevice is null");
                        activity.startActivity(activity.deviceListIntent);
                    }
                } else {
                    Logger.logError("onServiceConnected : noooooooooooooooo");
                    activity.startActivity(activity.deviceListIntent);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("KEWW_MAINe = " + e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName classname) {
        // Clearing the reference makes the null checks in the other handlers skip service calls.
        activity.uartService = null;
        activity.resetAll();
    }
}
