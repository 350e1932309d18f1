/*
 * Checks the frame rules the app relies on: CommandBuilder's fixed frames and trailing checksum
 * byte, and the parser joining split frames and dropping bad ones. It also checks a receiver reply
 * that repeats the queries, PreferenceUtil's typed values and hex form, and which raw clip
 * WarningPlayer picks per locale. Bytes are fed straight to activity.tireData, which skips the USB
 * read thread.
 */
package com.tl.tpms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.tl.tpms.R;
import com.tl.tpms.log.PreferenceUtil;
import com.tl.tpms.protocol.CommandBuilder;
import com.tl.tpms.protocol.WarningPlayer;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Job 16 and the rules the jobs rest on: frames, framing, preferences and the warning sounds. */
public class ProtocolTest extends AppHost {

	@Test
	public void commandFramesEndWithTheLowByteOfTheirSum() {
		CommandBuilder builder = CommandBuilder.getInstance();
		assertEquals("AA41A10766FFF8", PreferenceUtil.toHex(builder.buildQueryCommand()));
		assertEquals("AA41A1126200201220127945794579457816",
				PreferenceUtil.toHex(builder.buildConfigCommand(32, 18, 32, 18, 70)));
		for (int position = 1; position <= 4; position++) {
			byte[] select = builder.buildSelectCommand(position);
			int sum = 0;
			// & 0xFF turns each signed byte into 0 to 255 before adding, so the checksum compare
			// is on unsigned values.
			for (int i = 0; i < 6; i++) {
				sum += select[i] & 0xFF;
			}
			assertEquals("AA41A10766", PreferenceUtil.toHex(select).substring(0, 10));
			assertEquals(sum & 0xFF, select[6] & 0xFF);
		}
	}

	@Test
	public void feedJoinsSplitFramesReadsEachFrameOfABlockAndDropsBadOnes() throws Exception {
		// No receiver is needed here, since feed does not go through USB.
		MainActivity activity = launch();
		View rightFront = activity.findViewById(R.id.rt_wheel);
		View leftFront = activity.findViewById(R.id.lt_wheel);

		feed(activity, "AAA1410E6301");
		// The frame arrives in two pieces and is shown once it is whole.
		feed(activity, "12345600644B0049");
		assertEquals("2.5", text(rightFront, R.id.press));

		// a stray byte, then two frames in one block: sensor 2 at 3.0 bar, and sensor 1 with
		// status 40 (the sensor's pump mode), which blanks the reading
		feed(activity, "00AAA1410E6302ABCDEF007850002EAAA1410E630112345600644B4089");
		assertEquals("3.0", text(leftFront, R.id.press));
		assertEquals("__", text(rightFront, R.id.press));

		// sensor 1 at 2.5 bar again, with a wrong checksum
		feed(activity, "AAA1410E630112345600644B0048");
		assertEquals("__", text(rightFront, R.id.press));
	}

	@Test
	public void theReceiversSendLaterReplyRepeatsTheQueries() throws Exception {
		attachReceiver(true);
		MainActivity activity = launch();
		later(1500);
		waitFor(() -> written().equals(QUERIES));

		feed(activity, "AAA141076200F5");
		later(1500);
		// written() keeps every byte sent, so after the reply and another 1.5 s the five queries
		// appear twice.
		waitFor(() -> written().equals(QUERIES + QUERIES));
	}

	@Test
	public void preferencesKeepEachSupportedTypeAndHexIsTwoUppercaseDigitsPerByte() {
		assertEquals("0AFF", PreferenceUtil.toHex(new byte[] { 0x0A, (byte) 0xFF }));
		assertEquals("", PreferenceUtil.toHex(new byte[0]));

		// Integer, Boolean, String, Float and Long each come back equal and of the same type. Each
		// key includes its value, so the keys are distinct.
		Object[] values = { 7, true, "2", 1.5f, 42L };
		for (Object value : values) {
			PreferenceUtil.putPref(app, "key" + value, value);
			assertEquals(value, PreferenceUtil.getPref(app, "key" + value, value));
		}
		// A Double is not a kept type. Nothing is stored under kakasettings, and getPref returns
		// null.
		PreferenceUtil.putPref(app, "double", 1.0);
		assertNull(PreferenceUtil.getPref(app, "double", 1.0));
		assertFalse(app.getSharedPreferences("kakasettings", 0).contains("double"));

		assertEquals("rb_id", PreferenceUtil.getViewIdName(3));
		// Index 4 has no name and gives null.
		assertNull(PreferenceUtil.getViewIdName(4));
	}

	@Test
	public void outsideChineseEveryWarningPlaysTheGenericSoundOnceAtATime() {
		WarningPlayer player = new WarningPlayer(app);
		player.playWarning(7, 9);
		// The first warning starts a player. The second, sent while it plays, makes no new one.
		player.playWarning(0, 1);
		assertEquals(1, players.size());
		assertEquals(R.raw.tpms5, players.get(0).getSourceResId());

		player.stop();
		// After stop, reason 0 and position -1 create no player.
		player.playWarning(0, 0);
		player.playWarning(-1, 1);
		assertEquals(1, players.size());
	}

	@Test
	@Config(qualifiers = "zh")
	public void inChineseTheSoundNamesTheWheelAndTheReason() {
		// Rows are positions 0 to 3, and columns are reasons 1 to 5.
		int[][] clips = {
				{ R.raw.lf_leak_warning, R.raw.lf_high_press_warning, R.raw.lf_high_temp_warning,
						R.raw.lf_low_press_warning, R.raw.lf_low_power_warning },
				{ R.raw.rf_leak_warning, R.raw.rf_high_press_warning, R.raw.rf_high_temp_warning,
						R.raw.rf_low_press_warning, R.raw.rf_low_power_warning },
				{ R.raw.lr_leak_warning, R.raw.lr_high_press_warning, R.raw.lr_high_temp_warning,
						R.raw.lr_low_press_warning, R.raw.lr_low_power_warning },
				{ R.raw.rr_leak_warning, R.raw.rr_high_press_warning, R.raw.rr_high_temp_warning,
						R.raw.rr_low_press_warning, R.raw.rr_low_power_warning } };
		WarningPlayer player = new WarningPlayer(app);
		for (int position = 0; position < 4; position++) {
			for (int reason = 1; reason <= 5; reason++) {
				player.playWarning(position, reason);
				assertEquals(clips[position][reason - 1], players.get(players.size() - 1).getSourceResId());
				player.stop();
			}
		}
		player.playWarning(4, 1);
		player.playWarning(0, 6);
		// Position 4 and reason 6 add no player, so the count stays at 4 × 5 = 20.
		assertEquals(20, players.size());
	}

	private static void feed(MainActivity activity, String hex) throws InterruptedException {
		byte[] bytes = bytes(hex);
		activity.tireData.feed(bytes, bytes.length);
	}
}
