/*
 * A JUnit method used as a runnable driver, not a check: it starts the app in the host, feeds the
 * frames given in the frames system property, and prints the main screen and the write log.
 */
package com.tl.tpms.activity;

import android.view.View;

import com.tl.tpms.R;

import org.junit.Test;

/**
 * The app's start in the Robolectric host: attaches a TPMS receiver (FTDI 1027/24597), binds
 * MainActivity to the real UartService, launches MainActivity through the manifest (so
 * MainApplication runs first), feeds the hex frames given as -Dframes=AA...,AA... to the receiver
 * stand-in as received bytes, and prints the main screen and what the app wrote to the receiver.
 */
public class Start extends AppHost {

	@Test
	public void start() {
		attachReceiver(true);
		MainActivity activity = launch();
		later(1500);
		// Waits until the launch has written exactly the QUERIES frames, so the fed frames arrive
		// after the app's first queries.
		waitFor(() -> written().length() == QUERIES.length());
		// When the property is unset the default is the empty string. Blank entries are skipped,
		// so an empty value or a trailing comma feeds nothing.
		for (String frame : System.getProperty("frames", "").split(",")) {
			if (!frame.trim().isEmpty()) {
				receive(frame.trim());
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
		System.out.println("written to the receiver: " + written());
	}
}
