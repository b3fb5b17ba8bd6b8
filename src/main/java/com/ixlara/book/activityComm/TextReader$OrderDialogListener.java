/*
 * Handles the order dialog. Button 0 resumes fetching chapter content by order and adds the book
 * to the bookshelf, button 1 calls the bookstore logoff, and other buttons do nothing.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;
import com.ixlara.book.read.OnlineContentsManager;

class TextReader$OrderDialogListener extends EasyDialog$DefaultDialogListener {
    final TextReader reader;

    TextReader$OrderDialogListener(final TextReader reader) {
        this.reader = reader;
    }

    public void onButtonClick(final EasyDialog easyDialog, final Object data1, final Object data2, final int which) {
        if (which == 0) {
            // Both managers are process-wide singletons obtained through GetInstance.
            OnlineContentsManager.GetInstance().ContinueGetCharpterContentByOrder();
            this.reader.DoAddtoBookshelf();
        } else if (1 == which) {
            CmccBookstore.GetInstance().Json_CmccLoginOff();
        }
    }
}
