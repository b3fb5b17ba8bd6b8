/*
 * Routes the charge dialog's button choice either to a charge preparation screen started from the
 * reader or to the bookstore singleton's log-off.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;

import com.ixlara.book.bookstore.CmccBookstore;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;

class TextReader$ChargeDialogListener extends EasyDialog$DefaultDialogListener {
    /**
     * Owning reader, used both as the Context for the Intent and to start the activity.
     */
    final TextReader reader;

    TextReader$ChargeDialogListener(final TextReader reader) {
        this.reader = reader;
    }

    public void onButtonClick(final EasyDialog easyDialog, final Object data1, final Object data2, final int which) {
        // Button 0 opens the charge preparation screen. Button 1 logs off. Any other button does
        // nothing.
        if (which == 0) {
            // The reader is not finished here, so it remains beneath the charge screen.
            this.reader.startActivity(new Intent(this.reader, Cmcc_PrepareCharge.class));
        } else if (1 == which) {
            CmccBookstore.GetInstance().Json_CmccLoginOff();
        }
    }
}
