package com.ixlara.book.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class DeviceUtil {

    /**
     * The SIM's carrier: 1 China Mobile, 2 China Unicom, 3 China Telecom, -1 another carrier, 0 not
     * known yet (no SIM operator), so callers ask again later.
     */
    public static int GetCarrierType() {
        Context ctx = PluginUtilImpl.getInstance().getApplicationContext();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String op = tm.getSimOperator();
        if (op == null || op.length() == 0) {
            return 0;
        }
        if (op.equals("46000") || op.equals("46002") || op.equals("46004") || op.equals("46007")
                || op.equals("46008")) {
            return 1;
        }
        if (op.equals("46001") || op.equals("46006") || op.equals("46009")) {
            return 2;
        }
        if (op.equals("46003") || op.equals("46005") || op.equals("46011")) {
            return 3;
        }
        return -1;
    }
}
