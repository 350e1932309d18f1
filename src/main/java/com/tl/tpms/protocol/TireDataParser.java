/*
 * Reassembles bytes from a stream into complete, checksum-verified frames and turns them into tire
 * readings and calls on MainActivity. feed runs a byte-by-byte state machine over mState,
 * mTotalData and mChecksum that keeps its progress between calls, then hands each whole frame to
 * readMessage. readMessage dispatches mainly on the length byte at index 3 and the command byte at
 * index 4. Tire frames go through processTireData, which decodes the sensor id, pressure,
 * temperature and status bits, stores them per slot and passes display text to updateTireShowing.
 * The static tireId array is shared by all instances, and readMessage clears other slots holding
 * the id just received.
 */
package com.tl.tpms.protocol;

import android.media.MediaPlayer;

import com.tl.tpms.R;
import com.tl.tpms.activity.MainActivity;
import com.tl.tpms.log.Logger;
import com.tl.tpms.log.PreferenceUtil;

public class TireDataParser {
    private MainActivity activity;
    /**
     * Count of frame bytes stored so far and the index for the next one; 0 means bytes are skipped
     * until an 0xAA arrives.
     */
    private int mState = 0;
    /**
     * Sum of the frame's bytes before the one just stored, so at a frame's last byte it can be
     * compared with that checksum byte.
     */
    private int mChecksum = 0;
    /**
     * Only indexes 0 to 17 are written, since the longest accepted frame is 18 bytes.
     */
    private byte[] mTotalData = new byte[50];
    /**
     * Indexed by slot, that is data[5] minus 1, for slots 1 to 5.
     */
    public double[] mPressure = {0, 0, 0, 0, 0};
    public int[] mTemperature = new int[5];
    /**
     * The three sensor id bytes, copied from data[6] to data[8] of the last tire frame.
     */
    public byte[] mVariableId = new byte[3];
    /**
     * Last tire frame received per slot, kept by reference.
     */
    private byte[][] mData = new byte[5][];
    /**
     * Reset to 0 for a slot each time a frame for it is processed.
     */
    private int[] mAliveTime = {0, 0, 0, 0, 0};
    /**
     * Passed to updateTireShowing; true for a slot when its last valid reading matched any status
     * test.
     */
    private boolean[] mSwitchState = {false, false, false, false, false};
    /**
     * Static, so every instance shares one set of four id strings; within this class readMessage
     * only compares entries and sets them to null.
     */
    public static String[] tireId = new String[4];
    /**
     * Hex form of mVariableId; null until processTireData first runs.
     */
    private String mVariableIdHex = null;

    public TireDataParser(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Precondition: buffer holds at least one byte, because buffer[0] is read before size is
     * checked. A frame may span several calls, and one call may hold several frames. An 0xAA in the
     * first byte of a buffer restarts framing and discards any partial frame. Blocks for 200 ms
     * after each accepted frame.
     */
    public void feed(byte[] buffer, int size) throws InterruptedException {
        int i = 0;
        if (buffer[0] == ((byte) 0xAA)) {
            mState = 0;
            mTotalData[mState] = buffer[i];
            mState++;
            i++;
        }
        // i starts at 1 when the header byte was consumed above, so that byte is not handled
        // twice.
        for (; i < size; i++) {
            switch (mState) {
                case 0:
                    // In state 0, bytes are dropped until an 0xAA starts the next frame.
                    if (buffer[i] == ((byte) 0xAA)) {
                        mTotalData[mState] = buffer[i];
                        mState++;
                    }
                    break;
                case 1:
                    // Incoming frames carry 0xA1 before 0x41, the reverse of the order
                    // CommandBuilder writes.
                    if (buffer[i] == ((byte) 0xA1)) {
                        mTotalData[mState] = buffer[i];
                        mState++;
                    } else {
                        mState = 0;
                    }
                    break;
                case 2:
                    if (buffer[i] == ((byte) 0x41)) {
                        mTotalData[mState] = buffer[i];
                        mState++;
                    } else {
                        mState = 0;
                    }
                    break;
                case 3:
                    // the length byte seeds the running checksum
                    if (buffer[i] == ((byte) 0x0E)) {
                        mTotalData[mState] = buffer[i];
                        mState++;
                        // Each seed is the sum of the four header bytes: 0xAA+0xA1+0x41+0x0E =
                        // 0x19A. The other seeds are worked out the same way.
                        mChecksum = 0x19A;
                    } else if (buffer[i] == ((byte) 0x12)) {
                        mTotalData[mState] = buffer[i];
                        mState++;
                        mChecksum = 0x19E;
                    } else if (buffer[i] == ((byte) 0x07)) {
                        mTotalData[mState] = buffer[i];
                        mState++;
                        mChecksum = 0x193;
                    } else if (buffer[i] == ((byte) 0x08) || buffer[i] == ((byte) 0x0F)) {
                        mTotalData[mState] = buffer[i];
                        mState++;
                        mChecksum = 0x18C + buffer[i];
                    } else
                        mState = 0;
                    break;
                default:
                    // States 4 to 17 store the rest of the frame; each check below tests both the
                    // count and the length byte at index 3.
                    if ((3 < mState) && (mState < 18)) {
                        mTotalData[mState] = buffer[i];
                        mState++;

                        //check complete 7-byte frame
                        if (mState == 7) {
                            if (mTotalData[3] == ((byte) 0x07)) {
                                // mChecksum excludes the byte just stored; for a reply AA A1 41 07
                                // 66 FF the sum is 0x2F8, so the last byte must be 0xF8.
                                if ((mChecksum & 0xFF) == (buffer[i] & 0xFF)) {
                                    byte[] msgContent = new byte[mState];
                                    int p = 0;
                                    while (p < mState) {
                                        msgContent[p] = mTotalData[p];
                                        p++;
                                    }
                                    readMessage(msgContent);
                                    mState = 0;
                                    Thread.sleep(200);
                                }
                            }
                        }
                        //check complete 14-byte frame
                        if (mState == 14) {
                            if (mTotalData[3] == ((byte) 0x0E)) {
                                if ((mChecksum & 0xFF) == (buffer[i] & 0xFF)) {
                                    byte[] msgContent = new byte[mState];
                                    int p = 0;
                                    while (p < mState) {
                                        msgContent[p] = mTotalData[p];
                                        p++;
                                    }
                                    readMessage(msgContent);
                                    Thread.sleep(200);
                                    mState = 0;
                                }
                            }
                        }

                        //check complete 8-byte and 15-byte frames
                        if ((mState == 8 && mTotalData[3] == ((byte) 0x08))
                                || (mState == 15 && mTotalData[3] == ((byte) 0x0F))) {
                            if ((mChecksum & 0xFF) == (buffer[i] & 0xFF)) {
                                byte[] msgContent = new byte[mState];
                                System.arraycopy(mTotalData, 0, msgContent, 0, mState);
                                readMessage(msgContent);
                                mState = 0;
                                Thread.sleep(200);
                            }
                        }

                        //check complete 18-byte frame
                        if (mState == 18) {
                            if (mTotalData[3] == ((byte) 0x12)) {
                                if ((mChecksum & 0xFF) == (buffer[i] & 0xFF)) {
                                    // The config echo updates MainActivity's static thresholds
                                    // directly, undoing the +50 that buildConfigCommand adds to
                                    // the temperature.
                                    MainActivity.frontPressMax = mTotalData[6] & 0xFF;
                                    MainActivity.frontPressMin = mTotalData[7] & 0xFF;
                                    MainActivity.rearPressMax = mTotalData[8] & 0xFF;
                                    MainActivity.rearPressMin = mTotalData[9] & 0xFF;
                                    MainActivity.tempMax = (mTotalData[16] & 0xFF) - 50;

                                    byte[] msgContent = new byte[mState];
                                    int p = 0;
                                    while (p < mState) {
                                        msgContent[p] = mTotalData[p];
                                        p++;
                                    }
                                    readMessage(msgContent);
                                    mState = 0;
                                    Thread.sleep(200);
                                    // This break leaves the switch and skips the checksum update
                                    // below; the for loop goes on with the next byte.
                                    break;
                                }
                            }
                        }
                        // Added after the checks so the sum never includes the byte being tested;
                        // it also runs after a frame has set mState to 0, which has no effect
                        // because state 3 reseeds mChecksum.
                        mChecksum += buffer[i] & 0xFF;
                        break;
                    } else if (mState >= 18) {
                        mState = 0;
                        break;
                    } else {
                        mState = 0;
                        break;
                    }

            }
        }
    }

    /**
     * The first matching branch wins, which matters where conditions overlap: an 8-byte 0x66 frame
     * with data[5] 0 is tested for data[7] 0xFE before data[6] 0.
     */
    private void readMessage(byte[] data) {
        PreferenceUtil.logBytes("readMessage  data = ", data);
        if ((data[0] != ((byte) 0xAA)) || (data[1] != ((byte) 0xA1))) {
            return;
        }
        if ((data[3] == 0x07) && (data[4] == 0x63) && (data[5] == ((byte) 0xAA))) {
            //初始化返回
            activity.onInflatReset(data[5]);
        } else if ((data[3] == 0x07) && (data[4] == 0x66) && (data[5] == ((byte) 0xAA))) {
            //准备放气
            activity.onBeginInflat();
        } else if (((data[4] == 0x63) || (data[4] == 0x66)) && (data[3] == 0x0E)) {
            // Must run first: it sets mVariableIdHex, which the loop below compares, so that value
            // is non-null there.
            processTireData(data);

            if (data[4] == 0x66) {
                // Any other slot whose id equals the one just received is cleared and zeroed, so
                // the id stays only in the slot named by data[5]; if data[5] is outside 1 to 4, no
                // slot is skipped.
                for (int i = 0; i < 4; i++) {
                    if ((data[5] & 0xFF) - 1 == i) continue;
                    if (mVariableIdHex.equals(tireId[i])) {
                        tireId[i] = null;

                        mPressure[i] = 0;
                        mTemperature[i] = 0;
                    }
                }
                // Plays the tpms5 clip once per such frame; the listener releases each player when
                // it finishes.
                MediaPlayer player = MediaPlayer.create(activity, R.raw.tpms5);
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
                //放气成功
                activity.onInflatSuccess(data[5]);
            } else if (data[4] == 0x63) {
                //中途退出
                PreferenceUtil.logHex(data);
            }

        } else if ((data[4] == 0x63 || data[4]== 0x66) && (data[3] == 0x0F)) {
            if (data[4] == 0x66) {
                //放气失败
                processTireData(data);
                // Same clearing as for the 14-byte reply above.
                for (int i = 0; i < 4; i++) {
                    if ((data[5] & 0xFF) - 1 == i) continue;
                    if (mVariableIdHex.equals(tireId[i])) {
                        tireId[i] = null;

                        mPressure[i] = 0;
                        mTemperature[i] = 0;
                    }
                }
            } else if (data[4] == 0x63) {

            }
        } else if ((data[3] == 0x08) && (data[4] == 0x66) && (data[5] == 0x00) && (data[7] == ((byte) 0xFE))) {
            //放气过程中动（一）
            activity.onBeginInflat();
        } else if ((data[3] == 0x07) && (data[4] == 0x66) && (data[5] == ((byte) 0xFF))) {
            if (data[6] == ((byte) 0xF8)) {
                activity.onExitSuccess();
            } else {
                activity.onInflatFail();
            }
        } else if (data[4] == 0x62) {
            if ((data[3] == 0x07) && (data[4] == 0x62)) {
                //滞后执行命令
                activity.sendDataLater("readMessage");
            } else if ((data[3] == 0x12) && (data[4] == 0x62)) {
                // 滞后查询正常
            }
        } else if ((data[3] == 0x08) && (data[4] == 0x66) && (data[5] == 0x00) && (data[6] == 0x00)) {
            //未接收到数据
            activity.onInflatNoData();
        }
    }

    /**
     * Reads a tire frame of at least 13 bytes: data[5] is the 1-based slot, data[6] to data[8] the
     * id, data[9] and data[10] the pressure, data[11] the temperature and data[12] the status
     * bits. mVariableIdHex is set even when the slot is out of range, and then nothing else
     * changes.
     */
    public void processTireData(byte[] data) {
        PreferenceUtil.logBytes("processTireData : tireData ", data);
        int state = 0;
        int tempOffset = -50;
        int tempValue;
        double presValue;
        // As bytes, 0x80 becomes -128, but both sides of each & and == are sign-extended the same
        // way, so the bit tests still hold.
        byte R_BUTTON = (byte) 0x80;
        byte PUMP_CMD_MODE = (byte) 0x40;
        byte POWER_WARNING = (byte) 0x10;
        byte HIGH_TEMP_WARNING = (byte) 0x08;
        byte LEAKAGE_WARNING = (byte) 0x04;

        String presText;
        String tempText;

        for (int i = 0; i < 3; i++) {
            mVariableId[i] = data[i + 6];
        }
        mVariableIdHex = PreferenceUtil.toHex(mVariableId);

        Logger.logError("KEWW_ProcessDataHelper processTireData :  mVariableId = " + mVariableIdHex);
        int index = (data[5] & 0xFF) - 1;
        Logger.logError("KEWW_ProcessDataHelper processTireData :  index = " + index);
        if (index >= 0 && index < 5) {
            mData[index] = data;
            mAliveTime[index] = 0;
            // A reading counts only when the pump-mode bit 0x40 is clear and the temperature byte
            // is not 0; otherwise both values show as "__" and are zeroed.
            if (((data[12] & PUMP_CMD_MODE) != PUMP_CMD_MODE) && ((data[11] & 0xFF) != 0)) {
                // The low two bits of data[9] sit above data[10], a 10-bit value times 0.025:
                // data[9]=0x01, data[10]=0x90 gives 400 × 0.025 = 10.0.
                mPressure[index] = 0.025 * (((data[9] & 3) * 256) + (data[10] & 0xFF));
                // pressUnit 1 shows the stored value; any other unit multiplies by 14.5, so 10.0
                // shows as 145.0.
                if (MainActivity.pressUnit == 1) {
                    presValue = mPressure[index];
                } else {
                    presValue = mPressure[index] * 14.5;
                }

                // The byte carries the temperature plus 50, so 75 gives 25; the other unit uses 32
                // + t × 1.8, so 25 shows as 77.
                mTemperature[index] = (data[11] & 0xFF) + tempOffset;

                if (MainActivity.tempUnit == 1) {
                    tempValue = mTemperature[index];
                } else {
                    tempValue = (int) (32 + mTemperature[index] * 1.8);
                }

                // Only the first matching test sets state: low two bits equal to 1 give 1, then
                // 0x10 gives 2, 0x08 gives 4, 0x04 gives 3 and 0x80 gives 5.
                if ((data[12] & 3) == 1) {
                    state = 1;
                    mSwitchState[index] = true;
                } else if ((data[12] & POWER_WARNING) == POWER_WARNING) {
                    state = 2;
                    mSwitchState[index] = true;
                } else if ((data[12] & HIGH_TEMP_WARNING) == HIGH_TEMP_WARNING) {
                    state = 4;
                    mSwitchState[index] = true;
                } else if ((data[12] & LEAKAGE_WARNING) == LEAKAGE_WARNING) {
                    state = 3;
                    mSwitchState[index] = true;
                } else if ((data[12] & R_BUTTON) == R_BUTTON) {
                    state = 5;
                    mSwitchState[index] = true;
                } else
                    mSwitchState[index] = false;

                // String.format uses the default locale, so the decimal separator may be a comma;
                // "%1d" only sets a minimum width of one.
                presText = String.format("%.1f", presValue);
                tempText = String.format("%1d", tempValue);
            } else {
                tempText = "__";
                mPressure[index] = 0;
                mTemperature[index] = 0;
                state = 0;
                presText = "__";
            }
            // Passes the raw slot byte data[5], not index, plus the shared arrays themselves.
            activity.updateTireShowing(state, data[5], presText, tempText, mSwitchState, tireId);
        }
    }

    public String getVariableId() {
        return mVariableIdHex;
    }

    //压力
    public double[] getPressures() {
        return mPressure;
    }

    //温度
    public int[] getTemperatures() {
        // Like getPressures, returns the live array, so later frames show through it.
        return mTemperature;
    }
}
