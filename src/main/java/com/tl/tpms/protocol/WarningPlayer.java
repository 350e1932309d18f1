/*
 * Plays a looping warning sound chosen from a tire position and a reason code, keeping its
 * MediaPlayer in one field. playWarning does nothing while that player is still playing, so
 * another warning can start only after stop has stopped, released and cleared it.
 * selectWarningSound picks the clip: in a Chinese locale from per-position, per-reason resources,
 * otherwise the single tpms5 clip.
 */
package com.tl.tpms.protocol;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import com.tl.tpms.R;
import com.tl.tpms.log.PreferenceUtil;

public class WarningPlayer {
    private Context context;
    private MediaPlayer player;

    public WarningPlayer(Context ctx) {
        player = null;
        context = ctx;
    }

    /**
     * Since the clip loops, the first warning keeps playing until stop is called, and later calls
     * return at once meanwhile.
     */
    public void playWarning(int position, int reason) {
        if (player != null) {
            if (player.isPlaying()) return;
        }
        int soundId = selectWarningSound(position, reason);
        // -1 means no sound, so nothing is created and the player field is left unchanged.
        if (soundId != -1) {
            player = MediaPlayer.create(context, soundId);
            player.setLooping(true);
            player.start();
            Log.i("info", "warming");
        }
    }

    /**
     * Returns -1 when position is -1 or reason is 0, tested before the locale, so even tpms5 is
     * not chosen then. In a Chinese locale, positions 0 to 3 choose the lf, rf, lr and rr clips,
     * and reasons 1 to 5 choose leak, high-press, high-temp, low-press and low-power; anything
     * else stays -1. Example: position 2, reason 4 gives R.raw.lr_low_press_warning.
     */
    private int selectWarningSound(int position, int reason) {
        int soundId = -1;
        if (position == -1) {
            return soundId;
        }
        if (reason == 0) {
            return soundId;
        }

        //语言
        boolean supported = PreferenceUtil.isChineseLocale(context);
        // Outside a Chinese locale any other position, such as 7, and any nonzero reason still get
        // tpms5.
        if(!supported) {
           return R.raw.tpms5;
        }

        // default matches only positions other than 0 to 3; both the break inside each if and the
        // one after it leave the switch.
        switch (position) {
            default:
                break;
            case 0:
                if (reason == 1) {
                    soundId = R.raw.lf_leak_warning;
                    break;
                } else if (reason == 2) {
                    soundId = R.raw.lf_high_press_warning;
                    break;
                } else if (reason == 4) {
                    soundId = R.raw.lf_low_press_warning;
                    break;
                } else if (reason == 3) {
                    soundId = R.raw.lf_high_temp_warning;
                    break;
                } else if (reason == 5) {
                    soundId = R.raw.lf_low_power_warning;
                }
                break;

            case 1:
                if (reason == 1) {
                    soundId = R.raw.rf_leak_warning;
                    break;
                } else if (reason == 2) {
                    soundId = R.raw.rf_high_press_warning;
                    break;
                } else if (reason == 4) {
                    soundId = R.raw.rf_low_press_warning;
                    break;
                } else if (reason == 3) {
                    soundId = R.raw.rf_high_temp_warning;
                    break;
                } else if (reason == 5) {
                    soundId = R.raw.rf_low_power_warning;
                }
                break;

            case 2:
                if (reason == 1) {
                    soundId = R.raw.lr_leak_warning;
                    break;
                } else if (reason == 2) {
                    soundId = R.raw.lr_high_press_warning;
                    break;
                } else if (reason == 4) {
                    soundId = R.raw.lr_low_press_warning;
                    break;
                } else if (reason == 3) {
                    soundId = R.raw.lr_high_temp_warning;
                    break;
                } else if (reason == 5) {
                    soundId = R.raw.lr_low_power_warning;
                }
                break;

            case 3:
                if (reason == 1) {
                    soundId = R.raw.rr_leak_warning;
                    break;
                } else if (reason == 2) {
                    soundId = R.raw.rr_high_press_warning;
                    break;
                } else if (reason == 4) {
                    soundId = R.raw.rr_low_press_warning;
                    break;
                } else if (reason == 3) {
                    soundId = R.raw.rr_high_temp_warning;
                    break;
                } else if (reason == 5) {
                    soundId = R.raw.rr_low_power_warning;
                }
                break;
        }
        return soundId;
    }

    /**
     * Clearing the field lets the next playWarning create a new player instead of querying a
     * released one.
     */
    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
