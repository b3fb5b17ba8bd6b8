package com.ixlara.book.activityComm;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.ixlara.book.config.Config$ReaderSec;

class TextReader$26 implements DialogInterface.OnKeyListener {
    final /*synthetic*/ TextReader this$0;
    private final /*synthetic*/ SeekBar val$seekBar;

    TextReader$26(final TextReader this$0, final SeekBar val$seekBar) {
        this.this$0 = this$0;
        this.val$seekBar = val$seekBar;
    }

    /**
     * Back (key code 4) is never consumed, so it still closes the dialog. Every other key is
     * reported as handled, even when brightness is automatic or the key is released.
     */
    public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        boolean handled = false;
        if (keyCode != 4) {
            final int action = keyEvent.getAction();
            final boolean iAutoBrightness = Config$ReaderSec.iAutoBrightness;
            handled = true;
            // volume keys step the brightness bar while manual brightness is used
            if (!iAutoBrightness && action == 0) {
                final int progress = this.val$seekBar.getProgress();
                // Volume down (25) lowers the bar by 2 and stops at 0. For example, progress 1
                // becomes 0.
                if (keyCode == 25) {
                    int progress2 = progress - 2;
                    if (progress2 < 0) {
                        progress2 = 0;
                    }
                    this.val$seekBar.setProgress(progress2);
                    return true;
                }
                // Volume up (24) raises the bar by 2 and stops at the bar's maximum.
                if (keyCode == 24) {
                    int progress3 = progress + 2;
                    if (progress3 > this.val$seekBar.getMax()) {
                        progress3 = this.val$seekBar.getMax();
                    }
                    this.val$seekBar.setProgress(progress3);
                    return true;
                }
            }
        }
        return handled;
    }
}
