/*
 * Builds byte frames for the device, each as a new array: 0xAA 0x41 0xA1, a length byte equal to
 * the array size, a command byte, data bytes, and a last byte that is the low 8 bits of the sum of
 * all earlier bytes. One shared instance comes from getInstance, and no method keeps state.
 */
package com.tl.tpms.protocol;

public class CommandBuilder {
    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private CommandBuilder() {
    }

    public static CommandBuilder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //单字节求和
    public byte[] buildQueryCommand() {
        byte buffer[] = new byte[7];

        buffer[0] = (byte) 0xAA;
        buffer[1] = (byte) 0x41;
        buffer[2] = (byte) 0xA1;
        buffer[3] = (byte) 0x07;
        buffer[4] = (byte) 0x66;
        buffer[5] = (byte) 0xFF;
        // 0xF8 is the low byte of 0xAA+0x41+0xA1+0x07+0x66+0xFF = 0x2F8, so this frame equals
        // buildSelectCommand(0xFF).
        buffer[6] = (byte) 0xF8;
        return buffer;
    }

    /**
     * Same header and command byte as the query, written as signed decimals (-86 is 0xAA, -95 is
     * 0xA1); position keeps only its low byte.
     */
    public byte[] buildSelectCommand(int position) {
        byte[] buffer = new byte[7];
        buffer[0] = -86;
        buffer[1] = 65;
        buffer[2] = -95;
        buffer[3] = 7;
        buffer[4] = 102;
        buffer[5] = (byte) position;
        // The first five bytes sum to 0x1F9, so 249 plus position, cast to a byte, is the
        // checksum; position 1 gives 250 (0xFA).
        buffer[6] = (byte) (249 + position);
        return buffer;
    }

    public byte[] buildConfigCommand(int frontPressMax, int frontPressMin, int rearPressMax, int rearPressMin, int tempMax) {
        int checksum = 0;
        byte buffer[] = new byte[18];

        buffer[0] = (byte) 0xAA;
        buffer[1] = (byte) 0x41;
        buffer[2] = (byte) 0xA1;
        buffer[3] = (byte) 0x12;
        buffer[4] = (byte) 0x62;
        buffer[5] = (byte) 0x00;
        buffer[6] = (byte) frontPressMax;
        buffer[7] = (byte) frontPressMin;
        buffer[8] = (byte) rearPressMax;
        buffer[9] = (byte) rearPressMin;
        buffer[10] = (byte) 0x79;
        buffer[11] = (byte) 0x45;
        buffer[12] = (byte) 0x79;
        buffer[13] = (byte) 0x45;
        buffer[14] = (byte) 0x79;
        buffer[15] = (byte) 0x45;
        // Sent with 50 added and read back by TireDataParser minus 50, so tempMax from -50 to 205
        // round-trips.
        buffer[16] = (byte) (tempMax + 50);
        for (int i = 0; i <= 16; i++) {
            checksum += buffer[i] & 0xFF;
        }
        buffer[17] = (byte) checksum;

        return buffer;
    }

    /**
     * The JVM creates INSTANCE when this holder is first initialized, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final CommandBuilder INSTANCE = new CommandBuilder();
    }
}
