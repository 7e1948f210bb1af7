package com.lorvevel.libutils;

/**
 * Byte helpers of the SDK. Multi-byte values on the wire are little-endian; the two-byte readers
 * take the high byte first, as callers pass (buf[i + 1], buf[i]).
 */
public class Converter {

    /**
     * Upper-case hex, one pair per byte, separated by spaces: {0x03, 0x22} gives "03 22".
     */
    public static String byte2HexStr(byte[] bytes) {
        if (bytes == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0)
                sb.append(' ');
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String byte2HexStr(byte b) {
        return String.format("%02X", b & 0xFF);
    }

    /** Low byte first. */
    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    /** Four bytes, low byte first. */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static short bytesToShort(byte high, byte low) {
        return (short) (((high & 0xFF) << 8) | (low & 0xFF));
    }

    public static int bytesToU16(byte high, byte low) {
        return ((high & 0xFF) << 8) | (low & 0xFF);
    }

    /** Reads four bytes written by intToByteArray. */
    public static int bytesToInt32(byte[] bytes) {
        return (bytes[0] & 0xFF) | ((bytes[1] & 0xFF) << 8) | ((bytes[2] & 0xFF) << 16) | ((bytes[3] & 0xFF) << 24);
    }

    /**
     * The bytes as ASCII text, up to the first terminator byte.
     */
    public static String hexToAsciiString(byte[] bytes, byte terminator) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (b == terminator)
                break;
            sb.append((char) (b & 0xFF));
        }
        return sb.toString();
    }
}
