/*
 * Launches MainActivity in different setups and checks the screen. It covers blank wheels and
 * prompts with no receiver, saved units in landscape, connecting and the delayed queries, and
 * readings on the mapped wheel in either unit. It also covers a lost link, the back dialog, and
 * the return home 15 s after a launch by USB attach.
 */
package com.tl.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.usb.UsbManager;
import android.view.View;

import com.tl.tpms.R;
import com.tl.tpms.log.PreferenceUtil;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2, 3, 12 and 13: start, connect, live readings, link lost, back and exit. */
public class MainScreenTest extends AppHost {

	@Test
	public void startsWithoutReceiverShowingBlankWheelsAndAskingForIt() {
		// No receiver is attached, so nothing can connect.
		MainActivity activity = launch();

		for (int wheel : new int[] { R.id.lt_wheel, R.id.rt_wheel, R.id.lb_wheel, R.id.rb_wheel }) {
			View view = activity.findViewById(wheel);
			assertEquals("__", text(view, R.id.press));
			assertEquals("__", text(view, R.id.temp));
			// Bar and ℃ come from both units being 1 after resetHost.
			assertEquals("Bar", text(view, R.id.press_unit));
			assertEquals("℃", text(view, R.id.temp_unit));
		}
		assertEquals("Not connected", text(activity.findViewById(R.id.title_bar), R.id.deviceName));
		assertEquals("Please insert the TPMS receiver", ShadowToast.getTextOfLatestToast());
		// no saved receiver: the device list is opened to pick one
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "land")
	public void startsInLandscapeWithTheSavedUnits() {
		// The units are saved as the string "2" before launch, so the activity reads them at
		// start.
		PreferenceUtil.putPref(app, "mPressUnit", "2");
		PreferenceUtil.putPref(app, "mTempUnit", "2");

		MainActivity activity = launch();

		View wheel = activity.findViewById(R.id.lb_wheel);
		assertEquals("Psi", text(wheel, R.id.press_unit));
		assertEquals("℉", text(wheel, R.id.temp_unit));
		assertEquals("__", text(wheel, R.id.press));
	}

	@Test
	public void connectsToTheReceiverAndQueriesIt1500MillisLater() {
		attachReceiver(true);
		MainActivity activity = launch();

		assertTrue(device().isOpen());
		// The service reaches state 2 once the device is open.
		assertEquals(2, service.connectionState);
		assertEquals("TPMS connected", text(activity.findViewById(R.id.title_bar), R.id.deviceName));
		SharedPreferences saved = app.getSharedPreferences("DEVICE_DATA", 0);
		assertEquals(1027, saved.getInt("vendorid", 0));
		assertEquals(24597, saved.getInt("productid", 0));
		// Nothing is written at connect; the queries wait for 1.5 s.
		assertEquals("", written());

		later(1500);
		// The write happens on another thread, so the test polls until the full length is there.
		waitFor(() -> written().length() == QUERIES.length());
		assertEquals(QUERIES, written());
	}

	@Test
	public void showsReadingsOnTheMappedWheelInEitherUnit() {
		attachReceiver(true);
		MainActivity activity = launch();
		View rightFront = activity.findViewById(R.id.rt_wheel);

		receive(SENSOR_1);
		assertEquals("2.5", text(rightFront, R.id.press));
		assertEquals("25", text(rightFront, R.id.temp));
		// Sensor 1 fills only the right front wheel, and the left front stays blank.
		assertEquals("__", text(activity.findViewById(R.id.lt_wheel), R.id.press));

		// saved as Psi and ℉: on resume the shown readings are converted
		PreferenceUtil.putPref(app, "mPressUnit", "2");
		PreferenceUtil.putPref(app, "mTempUnit", "2");
		main.pause().resume();
		// 36.3 is 2.5 bar at about 14.5 psi per bar, and 77 is 25 × 9/5 + 32.
		assertEquals("36.3", text(rightFront, R.id.press));
		assertEquals("77", text(rightFront, R.id.temp));
		assertEquals("Psi", text(rightFront, R.id.press_unit));

		// sensor 2 (left front) at 3.0 bar and 30 ℃, read in Psi and ℉
		receive("AAA1410E6302ABCDEF007850002E");
		View leftFront = activity.findViewById(R.id.lt_wheel);
		// Likewise, 3.0 bar is about 43.5 psi and 30 ℃ is 86 ℉.
		assertEquals("43.5", text(leftFront, R.id.press));
		assertEquals("86", text(leftFront, R.id.temp));
	}

	@Test
	public void losingTheLinkClearsTheReadingsAndAsksToReconnect() {
		attachReceiver(true);
		MainActivity activity = launch();
		receive(SENSOR_1);

		service.close();
		// Runs whatever closing the service's link posted to the main looper, before the screen is
		// checked.
		idle();

		assertFalse(device() != null && device().isOpen());
		assertEquals("Not connected", text(activity.findViewById(R.id.title_bar), R.id.deviceName));
		assertEquals("__", text(activity.findViewById(R.id.rt_wheel), R.id.press));
		assertEquals("Connection lost, please reconnect the receiver", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backAsksBeforeGoingToTheHomeScreen() {
		MainActivity activity = launch();
		// The launch opened the device list because no receiver is saved. Clearing it leaves only
		// what back starts.
		shadowOf(activity).clearNextStartedActivities();

		activity.findViewById(R.id.back).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The hardware back key brings up the same dialog as the on-screen back button.
		activity.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		Intent home = shadowOf(activity).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aLaunchByUsbAttachGoesHomeAfter15SecondsUntouched() {
		attachReceiver(true);
		MainActivity activity = launch(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		shadowOf(activity).clearNextStartedActivities();

		// Nothing happens at 14 s and home is started at 15 s, with no touch in between.
		later(14000);
		assertNull(shadowOf(activity).getNextStartedActivity());
		later(1000);
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}
