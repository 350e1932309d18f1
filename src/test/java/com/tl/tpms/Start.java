package com.tl.tpms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ftdi.j2xx.FT_Device;
import com.tl.tpms.activity.MainActivity;
import com.tl.tpms.log.PreferenceUtil;
import com.tl.tpms.service.UartService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The app's start in the Robolectric host: attaches a TPMS receiver (FTDI 1027/24597), binds
 * MainActivity to the real UartService, launches MainActivity through the manifest (so
 * MainApplication runs first), feeds the hex frames given as -Dframes=AA...,AA... to the receiver
 * stand-in as received bytes, and prints the main screen and what the app wrote to the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		UsbDevice receiver = new UsbDevice.Builder("/dev/bus/usb/001/002", 1027, 24597, 0, 0, 0, "FTDI",
				"TPMS receiver", "1.0", new UsbConfiguration[0], "serial", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		shadowOf((UsbManager) app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(receiver, true);
		UartService service = Robolectric.buildService(UartService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
				service.onBind(null));
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(Duration.ofSeconds(2));
		FT_Device device = ReflectionHelpers.getField(service, "ftDevice");
		String frames = System.getProperty("frames", "");
		for (String frame : frames.split(",")) {
			if (!frame.trim().isEmpty() && device != null) {
				device.queueReceived(hex(frame.trim()));
				settle(Duration.ZERO);
			}
		}

		System.out.println("title: " + text(activity.findViewById(R.id.title_bar), R.id.deviceName));
		String[] wheels = { "left front", "right front", "left rear", "right rear" };
		int[] ids = { R.id.lt_wheel, R.id.rt_wheel, R.id.lb_wheel, R.id.rb_wheel };
		for (int i = 0; i < 4; i++) {
			View wheel = activity.findViewById(ids[i]);
			System.out.println(wheels[i] + ": " + text(wheel, R.id.press) + " " + text(wheel, R.id.press_unit)
					+ ", " + text(wheel, R.id.temp) + " " + text(wheel, R.id.temp_unit));
		}
		System.out.println("written to the receiver: "
				+ (device == null ? "(not connected)" : PreferenceUtil.toHex(device.getWritten())));
	}

	/** Lets the read thread, the broadcasts and the app's own timers run for the given time. */
	private static void settle(Duration time) throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		shadowOf(Looper.getMainLooper()).idleFor(time);
		Thread.sleep(3000);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static byte[] hex(String text) {
		byte[] bytes = new byte[text.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
