/*
 * Formats byte arrays as text for log output.
 */
package com.clj.fastble;

/**
 * 日志用的字符串工具。
 */
public class StringUtils {

    /**
     * 字节数组转大写十六进制字符串，字节之间用空格分开；null 返回空串。
     */
    public static String Bytes2hexStr(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes == null) {
            return "";
        }
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            // The 0xff mask keeps negative bytes to two digits: byte -1 gives FF, not FFFFFFFF, so
            // {0x0A, -1} becomes "0A FF".
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }
}
