/*
 * Stand-in for FTDI's D2XX driver for Android, which no registry serves: the TPMS receiver is an
 * FTDI USB-serial device that can't be had here. It holds only what UartService calls, and opens
 * the FTDI devices that the UsbManager lists as an FT_Device.
 */
package com.ftdi.j2xx;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class D2xxManager {
	private static final int FTDI_VENDOR_ID = 0x0403;
	private static D2xxManager instance;

	public static class D2xxException extends Exception {
	}

	private D2xxManager() {
	}

	public static synchronized D2xxManager getInstance(Context context) throws D2xxException {
		if (instance == null) {
			instance = new D2xxManager();
		}
		return instance;
	}

	/** How many FTDI devices are attached now. */
	public int createDeviceInfoList(Context context) {
		int count = 0;
		for (UsbDevice device : usbManager(context).getDeviceList().values()) {
			if (device.getVendorId() == FTDI_VENDOR_ID) {
				count++;
			}
		}
		return count;
	}

	/** An open handle on the device, or null when it is not an attached FTDI device. */
	public FT_Device openByUsbDevice(Context context, UsbDevice device) {
		if (device == null || device.getVendorId() != FTDI_VENDOR_ID
				|| !usbManager(context).getDeviceList().containsValue(device)) {
			return null;
		}
		return new FT_Device();
	}

	private static UsbManager usbManager(Context context) {
		return (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}
}
