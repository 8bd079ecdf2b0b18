/*
 * Hashes a string with MD5 and writes the 16-byte digest as 32 uppercase hex characters, high
 * nibble first. md5 makes a new MessageDigest on every call, so concurrent calls share no digest
 * state. Any failure returns an empty string.
 */
package com.brinedor.speed.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    /**
     * 字符数组 用于转换字节
     */
    private final static char[] hexChars = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    /**
     * 消息摘要
     */
    protected static MessageDigest digest = null;

    static {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsae) {
            System.err.println(Md5Util.class.getName()
                    + "初始化失败，MessageDigest不支撑MD5Util。");
        }
    }

    public static String md5(String str) {
        String reStr = "";

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII text the hash covers
            // that encoding's bytes.
            md5.update(str.getBytes());
            byte[] bytes = md5.digest();

            reStr = toHex(bytes);
        } catch (Exception e) {
        }

        return reStr;
    }

    /**
     * 将字节转换成16进制的字符串
     *
     * @param bytes  源字节数组
     * @return 字符串值
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xf0 before the shift keeps a negative byte's sign bits out. For
            // example, byte 0xAB gives index 10, which is 'A', and the next line gives 11, which
            // is 'B'.
            sb.append(hexChars[(bytes[i] & 0xf0) >>> 4]);
            sb.append(hexChars[bytes[i] & 0x0f]);
        }
        return sb.toString();
    }
}
