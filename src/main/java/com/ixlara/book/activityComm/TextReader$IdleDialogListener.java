/*
 * Handles the idle dialog. Every button press restarts the reader's idle timer, and button 0 also
 * sets the idle-exit mode to 30.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.config.Config$ReaderSec;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;

class TextReader$IdleDialogListener extends EasyDialog$DefaultDialogListener {
    final TextReader reader;

    TextReader$IdleDialogListener(final TextReader reader) {
        this.reader = reader;
    }

    public void onButtonClick(final EasyDialog easyDialog, final Object data1, final Object data2, final int which) {
        this.reader.restartIdleTime();
        if (which == 0) {
            // The field is static on Config$ReaderSec, so the new mode is not tied to this reader
            // instance.
            Config$ReaderSec.iIdleExitMode = 30;
        }
    }
}
