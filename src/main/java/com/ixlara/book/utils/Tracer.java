/*
 * Debug-level logging under one fixed tag, optionally prefixed with a class's simple name.
 */
package com.ixlara.book.utils;

import android.util.Log;

public class Tracer {
    private static final String KTag = "ibook";

    public static void Log(String aMsg) {
        // A null message logs as "null".
        Log.d(KTag, String.valueOf(aMsg));
    }

    public static void Log(Class<?> aClass, String aMsg) {
        Log.d(KTag, aClass.getSimpleName() + ": " + aMsg);
    }
}
