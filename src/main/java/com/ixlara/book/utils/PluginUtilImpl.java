package com.ixlara.book.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

/**
 * Holds the application context and the app-wide values the screens and workers share. The first
 * activity calls {@link #init(Context)}; until then the context getters return null. A new
 * application context (another process start) replaces the held one.
 */
public class PluginUtilImpl {
    private static PluginUtilImpl instance;

    private Context iContext;

    public int iPluginVersionCode;
    public int iVersionCode;
    public String iRootIbook = "/iBook";
    public boolean iIsWifiNetwork = true;
    public String iDeviceImei = "";

    public static synchronized PluginUtilImpl getInstance() {
        if (instance == null) {
            instance = new PluginUtilImpl();
        }
        return instance;
    }

    public void init(Context aContext) {
        if (iContext == aContext.getApplicationContext()) {
            return;
        }
        iContext = aContext.getApplicationContext();
        try {
            PackageInfo info = iContext.getPackageManager().getPackageInfo(iContext.getPackageName(), 0);
            iVersionCode = info.versionCode;
        } catch (Exception e) {
            iVersionCode = 1;
        }
        iPluginVersionCode = iVersionCode;
        iDeviceImei = Build.SERIAL == null ? "" : Build.SERIAL;
    }

    public Context getContext() {
        return iContext;
    }

    public Context getApplicationContext() {
        return iContext;
    }
}
