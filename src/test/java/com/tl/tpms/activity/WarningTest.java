/*
 * Robolectric tests of how a warning status in a sensor frame reaches the user. It shows as the
 * title text and colour, the wheel's red layer and the tire image, plus a MediaPlayer sound. It
 * then raises an in-app dialog or, when the process looks backgrounded, an AlertActivity and a
 * window overlay. Frames are fed with receive; sounds are read from the players list of
 * ShadowMediaPlayer, and overlays from the shadow window manager. launchInBackground fakes the
 * process importance before launching so that the background path is taken. The tests check that
 * the buttons stop the sound, close the screens or reopen MainActivity, that a repeated warning
 * alerts once, and that destroy removes the dialog and the overlay.
 */
package com.tl.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Process;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tl.tpms.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

/** Job 4: a status flag in a sensor frame warns on screen, by sound and by dialog or alert. */
public class WarningTest extends AppHost {
	/** Sensor 1 (right front) with status 01: fast leakage. */
	static final String LEAK_1 = "AAA1410E630112345600644B014A";
	/**
	 * The text expected on the title, in the dialog message and on the overlay for LEAK_1.
	 */
	static final String ALERT = "Right front tire fast leakage Warning";

	@Test
	public void whileVisibleAWarningBlinksSoundsAndShowsADialogThatStopsTheSound() {
		attachReceiver(true);
		MainActivity activity = launch();

		receive(LEAK_1);

		TextView title = activity.findViewById(R.id.deviceName);
		assertEquals(ALERT, title.getText().toString());
		// An int compare of the full ARGB value, so the alpha byte must match too.
		assertEquals(0xFFFFD600, title.getCurrentTextColor());
		View rightFront = activity.findViewById(R.id.rt_wheel);
		assertEquals(View.VISIBLE, rightFront.findViewById(R.id.layoutred).getVisibility());
		ImageView tire = activity.findViewById(R.id.image_right_top);
		assertEquals(R.drawable.tire_warning, shadowOf(tire.getDrawable()).getCreatedFromResId());
		// The newest player is the warning sound: it must come from raw tpms5 and be started.
		ShadowMediaPlayer sound = players.get(players.size() - 1);
		assertEquals(R.raw.tpms5, sound.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, sound.getState());

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(ALERT, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Yes dismisses the dialog and releases the player, which the END state shows.
		dialog.findViewById(R.id.btn_yes).performClick();
		assertEquals(ShadowMediaPlayer.State.END, sound.getState());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void inTheBackgroundAWarningOpensTheAlertScreenAndOverlayWhoseButtonsStopAndClose() {
		MainActivity activity = launchInBackground();
		receive(LEAK_1);

		// In the background no dialog is used: MainActivity starts AlertActivity and adds an
		// overlay view, taken here as the newest window view.
		Intent alertIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), alertIntent.getComponent().getClassName());
		List<View> overlays = windows().getViews();
		View overlay = overlays.get(overlays.size() - 1);
		assertEquals(ALERT, text(overlay, R.id.tire_warning_text));
		// Built from the intent that was started, the alert screen shows the warned wheel's
		// pressure and temperature.
		AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, alertIntent).setup().get();
		assertEquals("Pressure: 2.5   Temperature: 25", text(alert.getWindow().getDecorView(),
				R.id.tire_warning_press_temp_text));
		ShadowMediaPlayer sound = players.get(players.size() - 1);

		// Cancel on the alert screen finishes it and releases the sound.
		alert.findViewById(R.id.btn_cancel).performClick();
		assertTrue(alert.isFinishing());
		assertEquals(ShadowMediaPlayer.State.END, sound.getState());

		// A second alert screen checks the other direction: cancelling the overlay removes it and
		// also finishes the open alert screen.
		AlertActivity second = Robolectric.buildActivity(AlertActivity.class, alertIntent).setup().get();
		overlay.findViewById(R.id.btn_cancel).performClick();
		assertFalse(windows().getViews().contains(overlay));
		assertTrue(second.isFinishing());
	}

	@Test
	public void theAlertScreenAndOverlayOpenButtonsBringTheAppBack() {
		MainActivity activity = launchInBackground();
		receive(LEAK_1);
		Intent alertIntent = shadowOf(activity).getNextStartedActivity();
		List<View> overlays = windows().getViews();
		View overlay = overlays.get(overlays.size() - 1);

		AlertActivity alert = Robolectric.buildActivity(AlertActivity.class, alertIntent).setup().get();
		// Open starts MainActivity from the alert screen and finishes that screen.
		alert.findViewById(R.id.btn_confirm).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(alert).getNextStartedActivity().getComponent().getClassName());
		assertTrue(alert.isFinishing());

		// The overlay's open button has no activity of its own, so its start is read from the
		// application's shadow.
		overlay.findViewById(R.id.btn_confirm).performClick();
		assertEquals(MainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(windows().getViews().contains(overlay));
	}

	@Test
	public void aRepeatedWarningAlertsOnceAndAClearFrameEndsIt() {
		attachReceiver(true);
		MainActivity activity = launch();

		receive(LEAK_1);
		receive(LEAK_1);
		// The second identical frame makes no new player.
		assertEquals(1, players.size());

		// SENSOR_1 is the same sensor with no warning status. It releases the sound and returns
		// the title and the red layer to normal.
		receive(SENSOR_1);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals("TPMS connected", text(activity.findViewById(R.id.title_bar), R.id.deviceName));
		assertEquals(View.GONE, activity.findViewById(R.id.rt_wheel).findViewById(R.id.layoutred).getVisibility());
	}

	@Test
	public void lowBatterySoundsOnlyForALaunchByUsbAttachAndOnlyOnce() {
		// status 80: low battery on sensor 1
		String lowBattery = "AAA1410E630112345600644B80C9";
		attachReceiver(true);
		MainActivity activity = launch();

		receive(lowBattery);
		assertEquals("Right front tire low battery Warning",
				text(activity.findViewById(R.id.title_bar), R.id.deviceName));
		View rightFront = activity.findViewById(R.id.rt_wheel);
		assertEquals(View.VISIBLE, rightFront.findViewById(R.id.low_power).getVisibility());
		assertEquals(View.GONE, rightFront.findViewById(R.id.layoutred).getVisibility());
		// After a plain launch, low battery shows on the title and the low_power mark, but the red
		// layer stays hidden and nothing plays.
		assertTrue(players.isEmpty());

		// A launch whose intent is the USB attach action does sound low battery, but only once:
		// the clear frame between the two low-battery frames does not allow a second sound.
		MainActivity attached = launch(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		receive(lowBattery);
		receive(SENSOR_1);
		receive(lowBattery);
		assertEquals(1, players.size());
		assertEquals("Right front tire low battery Warning",
				text(attached.findViewById(R.id.title_bar), R.id.deviceName));
	}

	@Test
	public void destroyingTheScreenTakesDownItsDialogAndOverlay() {
		attachReceiver(true);
		launch();
		receive(LEAK_1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Destroying the visible screen dismisses its warning dialog.
		main.pause().stop().destroy();
		assertFalse(dialog.isShowing());

		launchInBackground();
		receive(LEAK_1);
		List<View> overlays = windows().getViews();
		View overlay = overlays.get(overlays.size() - 1);
		// In the background case, destroy removes the overlay view from the window manager.
		main.pause().stop().destroy();
		assertFalse(windows().getViews().contains(overlay));
	}

	/** Importance 400: the app's process cached in the background. */
	private MainActivity launchInBackground() {
		// From here on, ActivityManager reports only this process, at the importance set below.
		// The receiver is attached and the screen launched after that.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				app.getPackageName(), Process.myPid(), null);
		process.importance = 400;
		shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
		attachReceiver(true);
		return launch();
	}

	private ShadowWindowManagerImpl windows() {
		// The shadow of the app's WindowManager. Its getViews lists the views added straight to
		// the window manager, where the overlay goes.
		return (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(WindowManager.class));
	}
}
