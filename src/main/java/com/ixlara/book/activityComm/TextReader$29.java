package com.ixlara.book.activityComm;

import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;
import com.ixlara.book.read.OnlineContentsManager;

class TextReader$29 extends EasyDialog$DefaultDialogListener {
    final /*synthetic*/ TextReader this$0;

    TextReader$29(final TextReader this$0) {
        this.this$0 = this$0;
    }

    public void onButtonClick(final EasyDialog easyDialog, final Object data1, final Object data2, final int which) {
        // Button 0 resumes fetching chapter content in order and adds the book to the bookshelf.
        // Button 1 logs off instead.
        if (which == 0) {
            OnlineContentsManager.GetInstance().ContinueGetCharpterContentByOrder();
            this.this$0.DoAddtoBookshelf();
        } else if (1 == which) {
            CmccBookstore.GetInstance().Json_CmccLoginOff();
        }
    }
}
