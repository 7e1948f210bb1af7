/*
 * Encodes each byte as two hex digits and decodes such strings back into bytes.
 */
package com.clj.fastble.utils;

/**
 * 字节数组和十六进制字符串互转（小写，无分隔符）。
 */
public class HexUtil {

    private static final char[] DIGITS_LOWER = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * null 或空数组返回 null。
     */
    public static String formatHexString(byte[] data) {
        if (data == null || data.length < 1) {
            return null;
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The shift keeps the sign, so the high nibble is masked. For (byte) 0xA5, which is
            // -91, b >> 4 is -6, and & 0x0f gives 10, so 'a'; the low nibble 5 gives '5', so the
            // output is "a5".
            sb.append(DIGITS_LOWER[(b >> 4) & 0x0f]).append(DIGITS_LOWER[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * 忽略首尾空白和大小写；null 或空串返回 null，奇数长度时最后半个字节被丢弃。
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.trim().isEmpty()) {
            return null;
        }
        hexString = hexString.trim();
        // Two characters make one byte; for "abc" the array length is 1 and the byte is 0xab.
        byte[] d = new byte[hexString.length() / 2];
        for (int i = 0; i < d.length; i++) {
            int high = Character.digit(hexString.charAt(2 * i), 16);
            int low = Character.digit(hexString.charAt(2 * i + 1), 16);
            d[i] = (byte) ((high << 4) | low);
        }
        return d;
    }
}
