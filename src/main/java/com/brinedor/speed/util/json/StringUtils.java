/*
 * Treats a null or zero-length string as empty; a string of only spaces counts as non-empty.
 */
package com.brinedor.speed.util.json;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return null == str || str.length() == 0;
    }
}
