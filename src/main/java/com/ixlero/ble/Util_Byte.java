package com.ixlero.ble;

public class Util_Byte {
    /**
     * The tag, then each byte as two upper-case hex digits and a space: "TX 2A 55 0D ".
     */
    public static String hexToString(String tag, byte[] data) {
        final StringBuilder stringBuilder = new StringBuilder(tag + " ");
        for (byte byteChar : data)
            stringBuilder.append(String.format("%02X ", byteChar));
        return stringBuilder.toString();
    }
}
