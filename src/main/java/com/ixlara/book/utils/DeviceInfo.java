package com.ixlara.book.utils;

import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

public class DeviceInfo {
    private static DeviceInfo instance;

    /** External storage root without a trailing separator; callers append iRootIbook ("/iBook"). */
    public static String iSdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    /** Status bar height in px. TextReaderMessageHandler also counts it below 0 as a retry counter. */
    public int iSys_status_height;

    public static DeviceInfo Instance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }

    public static DisplayMetrics DefaultDisplayMetrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    /** xhdpi or denser screens take the HD resources. */
    public static boolean IsHdDisplay() {
        return DefaultDisplayMetrics().densityDpi >= DisplayMetrics.DENSITY_XHIGH;
    }
}
