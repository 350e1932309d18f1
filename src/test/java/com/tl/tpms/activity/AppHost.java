/*
 * Base class for the Robolectric tests. Before each test it resets statics that outlive a test and
 * makes every MediaPlayer source playable and recorded. Tests call attachReceiver before launch,
 * so MainActivity, bound to a real UartService, finds the device at start. receive, waitFor and
 * later then drive the read thread and the main looper, while written and text read back what the
 * app sent and shows.
 */
package com.tl.tpms.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.ftdi.j2xx.FT_Device;
import com.tl.tpms.log.Logger;
import com.tl.tpms.log.PreferenceUtil;
import com.tl.tpms.protocol.TireDataParser;
import com.tl.tpms.service.UartService;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the tests: a receiver on the UsbManager, MainActivity bound to the real
 * UartService, media info for MediaPlayer, the main looper idled, and the statics that Robolectric
 * does not reset put back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	/** The five frames written 1.5 s after a connect or a settings change. */
	static final String QUERIES = "AA41A1076301F7AA41A1076302F8AA41A1076303F9AA41A1076304FAAA41A1076200F5";
	/** Sensor 1 (the right front wheel by default) at 2.5 bar and 25 ℃, no warning. */
	static final String SENSOR_1 = "AAA1410E630112345600644B0049";

	Application app;
	UsbManager usbManager;
	UartService service;
	ActivityController<MainActivity> main;
	final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void resetHost() {
		// These singletons live in static fields. Nulling them gives each test a new
		// LocalBroadcastManager and EventBus, with no receivers or subscribers left over from an
		// earlier test's activity.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
		// Putting the ready flags back and the files to null makes Logger set up its files again
		// within this test.
		ReflectionHelpers.setStaticField(Logger.class, "logReady", false);
		ReflectionHelpers.setStaticField(Logger.class, "dataLogReady", false);
		ReflectionHelpers.setStaticField(Logger.class, "logFile", null);
		ReflectionHelpers.setStaticField(Logger.class, "dataLogFile", null);
		// The settings listeners write these shared limits, so they are set back here. The values
		// match the config frame ProtocolTest expects from buildConfigCommand(32, 18, 32, 18, 70).
		MainActivity.frontPressMax = 32;
		MainActivity.frontPressMin = 18;
		MainActivity.rearPressMax = 32;
		MainActivity.rearPressMin = 18;
		MainActivity.tempMax = 70;
		MainActivity.pressUnit = 1;
		MainActivity.tempUnit = 1;
		TireDataParser.tireId = new String[4];
		app = RuntimeEnvironment.getApplication();
		usbManager = app.getSystemService(UsbManager.class);
		// Every source gets media info with a 500 ms duration and no preparation delay, so a
		// player can be created for any raw resource.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Each player's shadow is kept, so tests can count players and check what each one plays.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	UsbDevice attachReceiver(boolean permitted) {
		UsbDevice receiver = new UsbDevice.Builder("/dev/bus/usb/001/002", 1027, 24597, 0, 0, 0, "FTDI",
				"TPMS receiver", "1.0", new UsbConfiguration[0], "serial", false, false, false, false, false)
				.build(new IUsbSerialReader.Default());
		shadowOf(usbManager).addOrUpdateUsbDevice(receiver, permitted);
		return receiver;
	}

	MainActivity launch() {
		return launch(Robolectric.buildActivity(MainActivity.class));
	}

	MainActivity launch(Intent intent) {
		return launch(Robolectric.buildActivity(MainActivity.class, intent));
	}

	private MainActivity launch(ActivityController<MainActivity> controller) {
		// The service is built first and registered as the result of binding to UartService. The
		// activity's bind then reaches this instance, and tests can read its fields.
		service = Robolectric.buildService(UartService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UartService.class),
				service.onBind(null));
		main = controller.setup();
		idle();
		return main.get();
	}

	FT_Device device() {
		return ReflectionHelpers.getField(service, "ftDevice");
	}

	String written() {
		// ProtocolTest expects QUERIES twice after two rounds, so this covers everything written
		// so far, not just the last write.
		return PreferenceUtil.toHex(device().getWritten());
	}

	/** The receiver sends these bytes; returns once the app has read and handled them. */
	void receive(String hex) {
		FT_Device device = device();
		Thread reader = ReflectionHelpers.getField(service, "readThread");
		device.queueReceived(bytes(hex));
		// read, and handed on once the read thread sleeps until its next poll
		waitFor(() -> device.getQueueStatus() == 0 && reader.getState() == Thread.State.TIMED_WAITING);
		idle();
	}

	/** Waits, idling the main looper, until the app's own threads have done what is asked. */
	static void waitFor(BooleanSupplier done) {
		// A ten-second real-time limit. The final assert fails the test instead of letting it
		// hang.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			pause(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static byte[] bytes(String hex) {
		// Two hex digits make each byte, so "0AFF" gives {0x0A, (byte) 0xFF}. The byte cast wraps
		// 255 to -1.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(long millis) {
		// Moves the main looper's clock forward and runs the tasks that fall due, so the 1.5 s and
		// 120 s timers need no real wait.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static void pause(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	static String text(View parent, int id) {
		// The four wheels share child ids, so the parent view decides which wheel's text is read.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
