/*
 * Drives sensor pairing. pressPair opens SettingActivity and taps its pair button, which finishes
 * it and leaves MainActivity in pairing mode with uiState 1. Tapping a wheel writes that sensor's
 * select frame, and frames passed to receive play the receiver's replies. Timeouts are reached
 * with later instead of real waits.
 */
package com.tl.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.tl.tpms.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: sensor pairing, started from the settings screen's pair button. */
public class PairingTest extends AppHost {
	/** Sensor 2 (left front by default) at 3.0 bar and 30 ℃. */
	static final String SENSOR_2 = "AAA1410E6302ABCDEF007850002E";
	/**
	 * The same bytes as the query frame ProtocolTest expects from buildQueryCommand.
	 */
	static final String EXIT_COMMAND = "AA41A10766FFF8";

	@Test
	public void tappingAWheelSendsItsSensorsSelectFrameAndASuccessReplyEndsThePairing() {
		attachReceiver(true);
		MainActivity activity = launch();
		pressPair();
		assertEquals("Sensor pairing", text(activity.findViewById(R.id.title_bar), R.id.deviceName));
		assertEquals("Tap a wheel to pair its sensor", ShadowToast.getTextOfLatestToast());

		activity.findViewById(R.id.image_left_top).performClick();
		// The frame is written on another thread, so the test polls for it.
		waitFor(() -> written().contains("AA41A1076602FB"));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(text(dialog.getWindow().getDecorView(), R.id.message).startsWith("Left front tire pairing"));

		receive("AAA1410E6602ABCDEF0078500031");
		assertFalse(dialog.isShowing());
		assertEquals("Sensor paired", ShadowToast.getTextOfLatestToast());
		// The newest player is the one the success reply started.
		assertEquals(R.raw.tpms5, players.get(players.size() - 1).getSourceResId());
		assertEquals("3.0", text(activity.findViewById(R.id.lt_wheel), R.id.press));

		// Back leaves pairing, and the title returns to the connected text.
		activity.onBackPressed();
		assertEquals("Left sensor pairing", ShadowToast.getTextOfLatestToast());
		assertEquals("TPMS connected", text(activity.findViewById(R.id.title_bar), R.id.deviceName));
	}

	@Test
	public void theBeginReplyBlanksTheWheelAndThe90And120SecondTimeoutsLeaveTheMode() {
		attachReceiver(true);
		MainActivity activity = launch();
		// A reading is shown first, so the blanking that follows can be seen.
		receive(SENSOR_2);
		pressPair();
		activity.findViewById(R.id.image_left_top).performClick();

		receive("AAA1410766AAA3");
		View leftFront = activity.findViewById(R.id.lt_wheel);
		assertEquals("__", text(leftFront, R.id.press));

		// After 90 s the app writes the exit frame. Once the receiver echoes it the dialog closes,
		// yet uiState stays 1, still in pairing.
		later(90000);
		waitFor(() -> written().endsWith(EXIT_COMMAND));
		receive("AAA1410766FFF8");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, activity.uiState);

		later(120000);
		assertEquals(0, activity.uiState);
		assertEquals("Left sensor pairing", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theResetReplyAndAnUntouched120SecondsEachLeaveTheMode() {
		attachReceiver(true);
		MainActivity activity = launch();
		pressPair();
		receive("AAA1410763AAA0");
		assertEquals(0, activity.uiState);

		pressPair();
		later(119000);
		// Still pairing at 119 s and out at 120 s, so the limit is exactly 120 s.
		assertEquals(1, activity.uiState);
		later(1000);
		assertEquals(0, activity.uiState);
		assertEquals("Left sensor pairing", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedReportStillShowsTheSensorAndANoDataReplyEndsThePairing() {
		attachReceiver(true);
		MainActivity activity = launch();
		pressPair();
		activity.findViewById(R.id.image_left_top).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();

		receive("AAA1410F6602ABCDEF007850000032");
		assertEquals("3.0", text(activity.findViewById(R.id.lt_wheel), R.id.press));
		receive("AAA14108660000FA");
		assertFalse(dialog.isShowing());
		assertEquals("Sensor pairing failed: no data received", ShadowToast.getTextOfLatestToast());
		assertEquals(0, activity.uiState);
	}

	private static void pressPair() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The pair click finishes the settings screen, and the MainActivity launched earlier is
		// the one that enters pairing.
		settings.findViewById(R.id.inflar_set_code_button).performClick();
		assertTrue(settings.isFinishing());
	}
}
