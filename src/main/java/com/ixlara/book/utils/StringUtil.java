/*
 * Blank checks: null, empty, or only characters that trim() removes count as blank.
 */
package com.ixlara.book.utils;

public class StringUtil {
    public static boolean isBlank(String aStr) {
        return aStr == null || aStr.trim().length() == 0;
    }

    public static boolean isNotBlank(String aStr) {
        return !isBlank(aStr);
    }
}
