/*
 * Listens to the batch-download dialog. When button 0 is pressed, it applies the staged chapter
 * count from OnlineParams to the online contents manager and then sends the reader to a chapter.
 */
package com.ixlara.book.activityComm;

import com.ixlara.book.config.OnlineParams;
import com.ixlara.book.dialog.EasyDialog;
import com.ixlara.book.dialog.EasyDialog$DefaultDialogListener;
import com.ixlara.book.read.OnlineContentsManager;

class TextReader$BatchDownDialogListener extends EasyDialog$DefaultDialogListener {
    final TextReader reader;

    TextReader$BatchDownDialogListener(final TextReader reader) {
        this.reader = reader;
    }

    public void onButtonClick(final EasyDialog easyDialog, final Object data1, final Object data2, final int which) {
        // Any other button index falls through with no action.
        if (which == 0) {
            OnlineContentsManager.GetInstance().SetBatchDownCharpterCount(OnlineParams.iBatchDownCharpterCountTmp);
            // The count is stored before the chapter jump is started.
            this.reader.GotoCharpterForIbe(true);
        }
    }
}
