package com.ixlara.book.activityComm;

import android.widget.CompoundButton;

class TextReader$TextLayoutPanel$3 implements CompoundButton.OnCheckedChangeListener {
    final TextReader$TextLayoutPanel panel;

    TextReader$TextLayoutPanel$3(final TextReader$TextLayoutPanel textLayoutPanel) {
        this.panel = textLayoutPanel;
    }

    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        // Only the font effect section reacts. The tag picks callback code 7, 8 or 6, always with
        // argument 0. isChecked is not passed on.
        if (this.panel.iLastFocusIndex == 5) {
            switch ((int)compoundButton.getTag()) {
                case 0: {
                    this.panel.reader.onCustomCallback(7, 0);
                    break;
                }
                case 1: {
                    this.panel.reader.onCustomCallback(8, 0);
                    break;
                }
                case 2: {
                    this.panel.reader.onCustomCallback(6, 0);
                    break;
                }
            }
        }
    }
}
