/*
 * Handles the exit dialog. Button 1 first copies iLastRemoveErrBreak back into iCurRemoveErrBreak.
 * If the reader's exit() then returns false, the activity finishes.
 */
package com.ixlara.book.activityComm;

import android.content.Intent;

import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;

class TextReader$ExitDialogListener extends EasyDialog$DefaultDialogListener {
    final TextReader reader;

    TextReader$ExitDialogListener(final TextReader reader) {
        this.reader = reader;
    }

    public void onButtonClick(final EasyDialog easyDialog, final Object data1, final Object data2, final int which) {
        // The copy is done before exit() is called, so exit() runs with the field already
        // restored.
        if (1 == which) {
            this.reader.iCurRemoveErrBreak = this.reader.iLastRemoveErrBreak;
        }
        if (!this.reader.exit()) {
            // When getInstance() is null, a Bookshelf activity is started before the reader
            // finishes; otherwise the reader just finishes.
            if (Bookshelf.getInstance() == null) {
                this.reader.startActivity(new Intent(this.reader, Bookshelf.class));
                this.reader.finish();
            }
            else {
                this.reader.finish();
            }
        }
    }
}
