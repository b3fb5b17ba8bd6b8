package com.ixlara.book.activityComm;

import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;

class TextReader$28 extends EasyDialog$DefaultDialogListener {
    final /*synthetic*/ TextReader this$0;

    TextReader$28(final TextReader this$0) {
        this.this$0 = this$0;
    }

    public void onButtonClick(final EasyDialog easyDialog, final Object data1, final Object data2, final int which) {
        // Every button restarts the idle timer. Only button 0 also sets the idle exit mode to 30.
        this.this$0.restartIdleTime();
        if (which == 0) {
            Config$ReaderSec.iIdleExitMode = 30;
        }
    }
}
