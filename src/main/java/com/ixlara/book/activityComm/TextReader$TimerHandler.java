/*
 * Drives a repeating one-minute time update for the reader.
 */
package com.ixlara.book.activityComm;

import android.os.Handler;
import android.os.Message;

class TextReader$TimerHandler extends Handler {
    final TextReader reader;

    TextReader$TimerHandler(final TextReader reader) {
        this.reader = reader;
    }

    public void handleMessage(final Message message) {
        // Each message schedules message 10 for 60000 ms later before updating, so once started
        // the tick repeats every minute.
        this.reader.iTimerHandler.sendEmptyMessageDelayed(10, 60000L);
        this.reader.HandleTimeUpdate();
    }
}
