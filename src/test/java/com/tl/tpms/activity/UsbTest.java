/*
 * Robolectric tests for DeviceListActivity and for how MainActivity reacts to USB attach and
 * detach broadcasts and to the permission reply. attachReceiver lists the FTDI receiver with
 * permission (true) or without it (false). Events are sent as app broadcasts, and idle() is called
 * before each assert. device() is the FT_Device handle the app opened; it may be null.
 */
package com.tl.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.widget.ListView;

import com.tl.tpms.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 and 11: the device list, and the USB attach, detach and permission events. */
public class UsbTest extends AppHost {

	@Test
	public void theDeviceListShowsTheReceiverAndATapConnectsAndSavesIt() {
		MainActivity activity = launch();
		UsbDevice receiver = attachReceiver(true);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();

		ListView devices = list.findViewById(R.id.new_devices);
		assertEquals(1, devices.getAdapter().getCount());
		assertTrue(list.findViewById(R.id.btn_cancel).isShown());
		assertFalse(list.findViewById(R.id.btn_scan).isShown());
		// Taps row 0, the only entry, with no row view passed.
		devices.performItemClick(null, 0, 0);
		idle();

		assertTrue(list.isFinishing());
		assertTrue(device().isOpen());
		assertEquals("TPMS connected", text(activity.findViewById(R.id.title_bar), R.id.deviceName));
		// Connecting saves the device's vendor id as "vendorid" in DEVICE_DATA. The default 0
		// makes a missing save fail.
		assertEquals(receiver.getVendorId(), app.getSharedPreferences("DEVICE_DATA", 0).getInt("vendorid", 0));
	}

	@Test
	public void anEmptyListsScanClosesItAndAnAttachWhileOpenRefreshesIt() {
		// Built before any receiver is attached, so the list is empty and offers scan rather than
		// cancel. Scan then toasts and closes the list.
		DeviceListActivity empty = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		assertTrue(empty.findViewById(R.id.btn_scan).isShown());
		empty.findViewById(R.id.btn_scan).performClick();
		assertEquals("No USB device found", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.isFinishing());

		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		attachReceiver(true);
		// This list opened empty; the attach broadcast makes it reload, so the receiver and the
		// cancel button appear without reopening it.
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		idle();
		assertEquals(1, ((ListView) list.findViewById(R.id.new_devices)).getAdapter().getCount());
		assertTrue(list.findViewById(R.id.btn_cancel).isShown());
	}

	@Test
	public void attachToastsAndDetachClosesTheLinkAndTheScreens() {
		attachReceiver(true);
		MainActivity activity = launch();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		idle();
		assertEquals("USB device attached", ShadowToast.getTextOfLatestToast());
		// With the receiver already connected, an attach only toasts and the main screen stays
		// open.
		assertFalse(activity.isFinishing());

		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED));
		idle();
		assertTrue(ShadowToast.showedToast("USB device detached"));
		// After the detach the handle is either gone or closed; this check accepts both.
		assertFalse(device() != null && device().isOpen());
		assertTrue(activity.isFinishing());
		assertTrue(settings.isFinishing());

		// once destroyed, the screen no longer hears USB events and the service is unbound
		main.pause().stop().destroy();
		// Clears earlier toasts, so the count below sees only those shown after destroy.
		ShadowToast.reset();
		app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		idle();
		assertEquals(0, ShadowToast.shownToastCount());
		// No bound connections are left, so destroy unbound the UART service.
		assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
	}

	@Test
	public void resumeAsksForAMissingPermissionAndAGrantConnects() {
		MainActivity activity = launch();
		UsbDevice receiver = attachReceiver(false);

		// The resume looks for the receiver again and, lacking permission, asks for it.
		// FLAG_NO_CREATE finds the PendingIntent for this action only if one was made.
		main.pause().resume();
		Intent request = new Intent("com.android.example.USB_PERMISSION");
		assertNotNull(PendingIntent.getBroadcast(app, 0, request, PendingIntent.FLAG_NO_CREATE));

		// The user's grant is imitated by broadcasting the same action with the device and
		// EXTRA_PERMISSION_GRANTED set to true.
		request.putExtra(UsbManager.EXTRA_DEVICE, receiver);
		request.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
		app.sendBroadcast(request);
		idle();
		assertTrue(device().isOpen());
		assertEquals("TPMS connected", text(activity.findViewById(R.id.title_bar), R.id.deviceName));
	}
}
