package com.ixlara.book.activityComm;

import com.ixlara.book.config.OnlineParams;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;
import com.ixlara.book.read.OnlineContentsManager;

class TextReader$27 extends EasyDialog$DefaultDialogListener {
    final /*synthetic*/ TextReader this$0;

    TextReader$27(final TextReader this$0) {
        this.this$0 = this$0;
    }

    public void onButtonClick(final EasyDialog easyDialog, final Object data1, final Object data2, final int which) {
        // Button 0 commits the pending batch chapter count before jumping to the chapter, so the
        // jump uses the new count.
        if (which == 0) {
            OnlineContentsManager.GetInstance().SetBatchDownCharpterCount(OnlineParams.iBatchDownCharpterCountTmp);
            this.this$0.GotoCharpterForIbe(true);
        }
    }
}
