/*
 * Receives battery broadcasts and passes the charge, as a percentage, to the reader's page view.
 */
package com.ixlara.book.activityComm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TextReader$BatteryReceiver extends BroadcastReceiver {
    final TextReader reader;

    TextReader$BatteryReceiver(final TextReader reader) {
        this.reader = reader;
    }

    public void onReceive(final Context context, final Intent intent) {
        // Integer math gives level*100/scale, so level 45 with scale 50 gives 90, and missing
        // extras default to 0*100/100 = 0.
        this.reader.iPageTextView.UpdateBatteryInfo(intent.getIntExtra("level", 0) * 100 / intent.getIntExtra("scale", 100));
    }
}
