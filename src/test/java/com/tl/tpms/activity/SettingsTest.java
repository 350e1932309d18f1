/*
 * Robolectric tests that drive SettingActivity's seek bars, unit radios and set-default dialog.
 * They check the limits kept in MainActivity's static fields, the saved unit preferences and the
 * text each limit shows. The helpers for the receiver, launch, frames and written bytes come from
 * AppHost. The tests that check receiver traffic first attach the receiver and launch
 * MainActivity, and only then build SettingActivity. drag stands in for a finger on a seek bar.
 */
package com.tl.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.tl.tpms.R;
import com.tl.tpms.log.PreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Jobs 5 and 6: the settings screen, and the receiver's config echo that it shows. */
public class SettingsTest extends AppHost {

	@Test
	public void leavingAfterAChangeSendsTheConfigFrameAndTheQueries() {
		attachReceiver(true);
		launch();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

		drag(settings, R.id.fh_seekbar, 35);
		drag(settings, R.id.temp_h_seekbar, 80);
		// The pressure text is the progress in tenths of a bar, so progress 35 shows as 3.5.
		assertEquals("3.5", text(settings.getWindow().getDecorView(), R.id.fh_press_value));
		settings.findViewById(R.id.back).performClick();

		assertTrue(settings.isFinishing());
		// The exact config frame, followed by the QUERIES frames. endsWith lets the write log hold
		// the queries sent at launch before it.
		String config = "AA41A1126200231220127945794579458223";
		// Polls until the write log ends this way, rather than checking it once.
		waitFor(() -> written().endsWith(config + QUERIES));
	}

	@Test
	public void unitsAreSavedAndSetDefaultRestoresEverythingAfterItsConfirm() {
		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = controller.get();
		settings.findViewById(R.id.psi_radio).performClick();
		settings.findViewById(R.id.f_radio).performClick();
		// The progress stays in tenths of a bar while psi is shown, so the later checks find
		// rearPressMin at 25.
		drag(settings, R.id.rl_seekbar, 25);

		// Each radio saves its unit as soon as it is clicked, as a string: "2" for both psi and ℉.
		// The default passed here differs from the expected value, so a missing key fails.
		assertEquals("2", PreferenceUtil.getPref(app, "mPressUnit", "1"));
		assertEquals("2", PreferenceUtil.getPref(app, "mTempUnit", "1"));
		// After the switch, the same limits show in psi and ℉ instead of bar and ℃.
		assertEquals("46", text(settings.getWindow().getDecorView(), R.id.fh_press_value));
		assertEquals("158", text(settings.getWindow().getDecorView(), R.id.temp_h_value));
		// resumed with the same units checked
		controller.pause().resume();
		assertEquals("46", text(settings.getWindow().getDecorView(), R.id.fh_press_value));
		assertEquals("158", text(settings.getWindow().getDecorView(), R.id.temp_h_value));

		settings.findViewById(R.id.set_default).performClick();
		// Cancel changes nothing, so rearPressMin keeps the 25 from the drag.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertEquals(25, MainActivity.rearPressMin);

		settings.findViewById(R.id.set_default).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_yes).performClick();
		// Yes restores the defaults: the rear low limit goes back to 18, shown as 1.8 because bar
		// is checked again.
		assertEquals(18, MainActivity.rearPressMin);
		assertEquals("1.8", text(settings.getWindow().getDecorView(), R.id.rl_press_value));
		assertTrue(((RadioButton) settings.findViewById(R.id.bar_radio)).isChecked());
		// The default "2" is passed here, so the check passes only if the key was rewritten to
		// "1".
		assertEquals("1", PreferenceUtil.getPref(app, "mPressUnit", "2"));
		assertEquals("1", PreferenceUtil.getPref(app, "mTempUnit", "2"));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theReceiversConfigEchoSetsTheLimitsThatSettingsShow() {
		attachReceiver(true);
		launch();
		// front 3.0 / 2.0 bar, rear 2.8 / 1.6 bar, 60 ℃
		receive("AAA1411262001E141C107945794579456E06");

		// SettingActivity is built after the echo, so it shows the limits that frame set, each
		// seek bar at the value in tenths (2.8 is progress 28).
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("3.0", text(settings.getWindow().getDecorView(), R.id.fh_press_value));
		assertEquals("2.0", text(settings.getWindow().getDecorView(), R.id.fl_press_value));
		assertEquals("2.8", text(settings.getWindow().getDecorView(), R.id.rh_press_value));
		assertEquals("1.6", text(settings.getWindow().getDecorView(), R.id.rl_press_value));
		assertEquals("60", text(settings.getWindow().getDecorView(), R.id.temp_h_value));
		assertEquals(28, ((SeekBar) settings.findViewById(R.id.rh_seekbar)).getProgress());
	}

	@Test
	public void eachHighLimitStaysATenthAboveItsLowLimit() {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// A low limit can't pass its high limit. Dragging to 40 stops at 31, one tenth under the
		// front high limit, which is therefore 32. The bar itself is moved back to 31.
		drag(settings, R.id.fl_seekbar, 40);
		assertEquals(31, MainActivity.frontPressMin);
		assertEquals("3.1", text(settings.getWindow().getDecorView(), R.id.fl_press_value));
		assertEquals(31, ((SeekBar) settings.findViewById(R.id.fl_seekbar)).getProgress());
		// Dragged down to 10, the high limit stops at 32, one tenth above the low limit of 31.
		drag(settings, R.id.fh_seekbar, 10);
		assertEquals(32, MainActivity.frontPressMax);

		// The rear pair works the same way: the high limit stops at 19 above the low limit of 18,
		// and the low limit stops at 18 below it.
		drag(settings, R.id.rh_seekbar, 5);
		assertEquals(19, MainActivity.rearPressMax);
		drag(settings, R.id.rl_seekbar, 50);
		assertEquals(18, MainActivity.rearPressMin);
	}

	/** What a user's drag does: a progress change from the user. */
	static void drag(SettingActivity settings, int seekBar, int progress) {
		// setProgressInternal(progress, fromUser, animate) is a hidden ProgressBar method, reached
		// by reflection. fromUser true makes onProgressChanged report a user change, and animate
		// false sets the value at once. The bar clamps the progress to its range first.
		ReflectionHelpers.callInstanceMethod(settings.findViewById(seekBar), "setProgressInternal",
				ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
				ClassParameter.from(boolean.class, false));
	}
}
