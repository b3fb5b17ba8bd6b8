package com.ixlara.book.activityComm;

import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * The SeekBar tag is an Object[] with the setting id at index 1. Progress starts at 0, so each id
 * adds its own offset to get the real value.
 */
class TextReader$TextLayoutPanel$4 implements SeekBar.OnSeekBarChangeListener {
    final TextReader$TextLayoutPanel panel;

    TextReader$TextLayoutPanel$4(final TextReader$TextLayoutPanel textLayoutPanel) {
        this.panel = textLayoutPanel;
    }

    /**
     * The label updates on every move, but the setting is applied only on release.
     */
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        final Object[] array = (Object[])seekBar.getTag();
        final TextView textView = (TextView)((ViewGroup)seekBar.getParent().getParent()).findViewById(2131099776);
        final int intValue = (int)array[1];
        if (intValue == 0) {
            textView.setText(String.valueOf(progress + 8));
        }
        else if (intValue == 107) {
            textView.setText(String.valueOf(progress + 8));
        }
        else if (intValue == 1) {
            textView.setText(String.valueOf(progress + 4));
        }
        else if (intValue == 101) {
            // Progress 5 shows "1.5×行距", since (5 + 10) / 10.0 = 1.5.
            textView.setText(new StringBuilder(String.valueOf(String.valueOf((progress + 10) / 10.0f))).append("×行距").toString());
        }
        else if (intValue == 5) {
            // Progress 30 shows 80%.
            textView.setText(new StringBuilder(String.valueOf(String.valueOf(progress + 50))).append("%").toString());
        }
        else if (intValue == 2) {
            textView.setText(String.valueOf(progress + 0));
        }
        else if (intValue == 102) {
            textView.setText(String.valueOf(progress + 0));
        }
        else if (intValue == 103) {
            textView.setText(String.valueOf(progress + 0));
        }
        else if (intValue == 3) {
            // This value can be negative: progress 0 shows -6.
            textView.setText(String.valueOf(progress - 6));
        }
    }

    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    /**
     * Uses the same offsets as the label, so the applied value matches the one shown. For id 101
     * it passes tenths, so progress 5 sends 15. Ids 102 and 103 pass progress unchanged. No bar is
     * passed, because the user already moved this one.
     */
    public void onStopTrackingTouch(final SeekBar seekBar) {
        int value = seekBar.getProgress();
        final int intValue = (int)((Object[])seekBar.getTag())[1];
        if (intValue == 0) {
            value += 8;
        }
        else if (intValue == 107) {
            value += 8;
        }
        else if (intValue == 1) {
            value += 4;
        }
        else if (intValue == 101) {
            value += 10;
        }
        else if (intValue == 5) {
            value += 50;
        }
        else if (intValue == 2) {
            value += 0;
        }
        else if (intValue == 3) {
            value -= 6;
        }
        this.panel.UpdateReadLayout(intValue, value, null);
    }
}
