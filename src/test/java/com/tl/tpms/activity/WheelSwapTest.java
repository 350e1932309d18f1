/*
 * Robolectric tests of MainActivity's wheel swap mode, entered through MoreMenuActivity, and of
 * the menu's other entries. A swap is driven by tapping two tire images and answering the confirm
 * dialog. The result is read from the lt_id, rt_id and lb_id preferences and from the wheel where
 * SENSOR_1's reading lands. enterSwap checks that the More button starts the menu before it uses a
 * freshly built one, and openMoreMenu builds a new menu for every step.
 */
package com.tl.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ImageView;

import com.tl.tpms.R;
import com.tl.tpms.log.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 and 9: wheel swap mode, and the More menu that starts it and the other screens. */
public class WheelSwapTest extends AppHost {

	@Test
	public void twoTappedWheelsSwapTheirSensorsOnConfirm() {
		MainActivity activity = enterSwap();
		assertEquals("Wheel change", text(activity.findViewById(R.id.title_bar), R.id.deviceName));

		activity.findViewById(R.id.image_left_top).performClick();
		activity.findViewById(R.id.image_right_top).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.btn_yes).performClick();

		// Confirm swaps the saved sensor numbers: left front now holds sensor 1 and right front
		// holds sensor 2.
		assertEquals(1, PreferenceUtil.getPref(app, "lt_id", 0));
		assertEquals(2, PreferenceUtil.getPref(app, "rt_id", 0));
		// 1500 ms later the swap dialog is gone.
		later(1500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		receive(SENSOR_1);
		assertEquals("2.5", text(activity.findViewById(R.id.lt_wheel), R.id.press));
		// SENSOR_1's pressure now shows on the left front, and right front shows the empty "__".
		assertEquals("__", text(activity.findViewById(R.id.rt_wheel), R.id.press));
	}

	@Test
	public void cancelResetsTheChoiceAndTimeoutOrBackLeaveTheMode() {
		MainActivity activity = enterSwap();
		ImageView leftFront = activity.findViewById(R.id.image_left_top);
		leftFront.performClick();
		activity.findViewById(R.id.image_left_bottom).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

		// Cancel keeps lt_id at 2 and lb_id at 4 and puts the tapped image back to tire_normal.
		assertEquals(2, PreferenceUtil.getPref(app, "lt_id", 0));
		assertEquals(4, PreferenceUtil.getPref(app, "lb_id", 0));
		assertEquals(R.drawable.tire_normal, shadowOf(leftFront.getDrawable()).getCreatedFromResId());

		// 120000 ms without a swap ends the mode: uiState returns to 0 and the toast is shown.
		later(120000);
		assertEquals(0, activity.uiState);
		assertEquals("Left wheel change", ShadowToast.getTextOfLatestToast());

		openMoreMenu().findViewById(R.id.wheel_change).performClick();
		// Entered again, the mode is left at once by back.
		activity.onBackPressed();
		assertEquals(0, activity.uiState);
	}

	@Test
	public void theMoreMenuOpensTheDeviceListAndSettingsAndShowsAbout() {
		MainActivity activity = launch();
		// Clears earlier starts, so the next started activity is the one that scan starts.
		shadowOf(activity).clearNextStartedActivities();

		MoreMenuActivity menu = openMoreMenu();
		menu.findViewById(R.id.scan).performClick();
		assertEquals(DeviceListActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		menu = openMoreMenu();
		menu.findViewById(R.id.set).performClick();
		assertEquals(SettingActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

		menu = openMoreMenu();
		menu.findViewById(R.id.about).performClick();
		// About only toasts and closes the menu.
		assertEquals("click about", ShadowToast.getTextOfLatestToast());
		assertEquals(true, menu.isFinishing());
	}

	private MainActivity enterSwap() {
		attachReceiver(true);
		MainActivity activity = launch();
		activity.findViewById(R.id.more).performClick();
		assertEquals(MoreMenuActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		openMoreMenu().findViewById(R.id.wheel_change).performClick();
		return activity;
	}

	private static MoreMenuActivity openMoreMenu() {
		return Robolectric.buildActivity(MoreMenuActivity.class).setup().get();
	}
}
