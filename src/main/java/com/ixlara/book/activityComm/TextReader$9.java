package com.ixlara.book.activityComm;

import android.content.Intent;

import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;

class TextReader$9 extends EasyDialog$DefaultDialogListener {
    final /*synthetic*/ TextReader this$0;

    TextReader$9(final TextReader this$0) {
        this.this$0 = this$0;
    }

    public void onButtonClick(final EasyDialog easyDialog, final Object data1, final Object data2, final int which) {
        // Button 1 restores the previous error-break setting before leaving.
        if (1 == which) {
            this.this$0.iCurRemoveErrBreak = this.this$0.iLastRemoveErrBreak;
        }
        // If exit() returns true, the reader stays open. Otherwise the bookshelf is started first
        // when it has no instance, so closing the reader lands there.
        if (!this.this$0.exit()) {
            if (Bookshelf.getInstance() == null) {
                this.this$0.startActivity(new Intent(this.this$0, Bookshelf.class));
                this.this$0.finish();
            }
            else {
                this.this$0.finish();
            }
        }
    }
}
