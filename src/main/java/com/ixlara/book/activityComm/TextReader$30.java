package com.ixlara.book.activityComm;

import android.content.Intent;

import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;

class TextReader$30 extends EasyDialog$DefaultDialogListener {
    final /*synthetic*/ TextReader this$0;

    TextReader$30(final TextReader this$0) {
        this.this$0 = this$0;
    }

    public void onButtonClick(final EasyDialog easyDialog, final Object data1, final Object data2, final int which) {
        // Button 0 opens the charge preparation screen. Button 1 logs off. Any other button does
        // nothing.
        if (which == 0) {
            this.this$0.startActivity(new Intent(this.this$0, Cmcc_PrepareCharge.class));
        } else if (1 == which) {
            CmccBookstore.GetInstance().Json_CmccLoginOff();
        }
    }
}
