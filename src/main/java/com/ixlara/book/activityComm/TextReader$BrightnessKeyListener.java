package com.ixlara.book.activityComm;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.ixlara.book.config.Config$ReaderSec;

class TextReader$BrightnessKeyListener implements DialogInterface.OnKeyListener {
    final TextReader reader;
    private final SeekBar seekBar;

    TextReader$BrightnessKeyListener(final TextReader reader, final SeekBar seekBar) {
        this.reader = reader;
        this.seekBar = seekBar;
    }

    /**
     * Back is never consumed, so it still closes the dialog. Every other key is reported as
     * handled, even when brightness is automatic or the key is released.
     */
    public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
        boolean handled = false;
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            final int action = keyEvent.getAction();
            handled = true;
            // volume keys step the brightness bar while manual brightness is used
            if (!Config$ReaderSec.iAutoBrightness && action == KeyEvent.ACTION_DOWN) {
                final int progress = this.seekBar.getProgress();
                // Volume down lowers the bar by 2 and stops at 0. For example, progress 1 becomes
                // 0.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    int lowered = progress - 2;
                    if (lowered < 0) {
                        lowered = 0;
                    }
                    this.seekBar.setProgress(lowered);
                    return true;
                }
                // Volume up raises the bar by 2 and stops at the bar's maximum.
                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    int raised = progress + 2;
                    if (raised > this.seekBar.getMax()) {
                        raised = this.seekBar.getMax();
                    }
                    this.seekBar.setProgress(raised);
                    return true;
                }
            }
        }
        return handled;
    }
}
