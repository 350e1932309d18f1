/*
 * Handles USB broadcasts for the main activity. Detach shows a toast, marks the UART disconnected,
 * cancels the USB timeout, closes and stops the service and finishes the activity, while attach
 * only shows a toast. A permission result stores the device from the intent and, when permission
 * is granted and the service is bound, connects to it.
 */
package com.tl.tpms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.widget.Toast;

import com.tl.tpms.R;
import com.tl.tpms.log.Logger;

class UsbReceiver extends BroadcastReceiver {
	final MainActivity activity;
	UsbReceiver(MainActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.logError("KEWW_MAIN mUsbReceiver action = " + action);
		if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
			Toast.makeText(activity, activity.getResources().getString(R.string.usb_disconnect), Toast.LENGTH_SHORT).show();
			activity.uartState = 0;
			// Removing the callback keeps the pending USB timeout from running after this
			// teardown.
			activity.handler.removeCallbacks(activity.usbTimeoutTask);
			if (activity.uartService != null) {
				activity.uartService.close();
				activity.uartService.stopSelf();
				// Nulling the field after stopSelf makes later null checks skip the stopped
				// service.
				activity.uartService = null;
			}
			activity.finish();
			Logger.logError("KEWW_MAIN usb设备断开链接");
		} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
			Toast.makeText(activity, activity.getResources().getString(R.string.usb_connect), Toast.LENGTH_SHORT).show();
			Logger.logError("KEWW_MAIN usb设备链接");
		} else if ("com.android.example.USB_PERMISSION".equals(action)) {
			synchronized (this) {
				// The device is stored even when permission is denied, so usbDevice can hold a
				// device that was never connected.
				activity.usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
						&& activity.usbDevice != null) {
					Logger.logError("KEWW_MAIN mUsbReceiver mUsbDevice = " + activity.usbDevice);
					if (activity.uartService != null) {
						activity.deviceNameView.setText(R.string.tpms_conect);
						activity.deviceNameView.setTextColor(activity.getResources().getColor(R.color.white));
						// Without a bound service the device is only stored and no connection is
						// started.
						activity.uartService.connect(activity.usbDevice, 0);
					}
				} else {
					Logger.logError("KEWW_MAINon premission or usbdevice is null");
				}
			}

		}
	}
}
