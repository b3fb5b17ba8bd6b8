package com.ixlara.book.activityComm;

import android.os.Handler;
import android.os.Message;

class TextReader$3 extends Handler {
    final /*synthetic*/ TextReader this$0;

    TextReader$3(final TextReader this$0) {
        this.this$0 = this$0;
    }

    public void handleMessage(final Message message) {
        // Each message schedules the next one 60 s ahead, so once started the time update repeats
        // every minute.
        this.this$0.iTimerHandler.sendEmptyMessageDelayed(10, 60000L);
        this.this$0.HandleTimeUpdate();
    }
}
