/*
 * Converts a byte array to uppercase hex text, two digits for each byte.
 */
package com.selvenia.i_tmselecdispatchtool.blueToothTool;

/**
 * 字节数据转换工具类
 */
public class DataUtils {

    /**
     * 字节数组转十六进制字符串，如 {0xF1,0x1F} -> "F11F"
     */
    public static String bytes2HexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask keeps negative bytes to two digits: (byte)0xF1 is -15, and -15 & 0xFF is
            // 241, which prints "F1".
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
