package com.ixlara.book.activityComm;

import android.widget.CompoundButton;

import com.ixlara.book.config.Config$ReaderSec;

/**
 * Checkbox listener for the preference panel. What a box does depends on the focused section
 * (iLastFocusIndex 4 or 5) and the box's integer tag; changes in any other section are ignored.
 */
class TextReader$PreferenceSettingPanel$3 implements CompoundButton.OnCheckedChangeListener {
    final TextReader$PreferenceSettingPanel panel;

    TextReader$PreferenceSettingPanel$3(final TextReader$PreferenceSettingPanel preferenceSettingPanel) {
        this.panel = preferenceSettingPanel;
    }

    public void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
        // Flags are flipped rather than set from isChecked, so they stay in step with the boxes
        // only if every change reaches this listener exactly once.
        if (this.panel.iLastFocusIndex == 4) {
            switch ((int)compoundButton.getTag()) {
                case 1: {
                    Config$ReaderSec.iReserveLine = !Config$ReaderSec.iReserveLine;
                    break;
                }
                case 0: {
                    Config$ReaderSec.iPrgInded = !Config$ReaderSec.iPrgInded;
                    // The top line's start character is saved before relayout, so the reader stays
                    // on the same text after line breaks change.
                    this.panel.reader.iScrollCharPos = this.panel.reader.iPageTextView.GetTopLineInfo().iStartPos;
                    this.panel.reader.iPageTextView.RelayoutAndReLocate(this.panel.reader.iScrollCharPos);
                    this.panel.reader.iPageTextView.DrawAndInvalidateNoAnim();
                    break;
                }
                case 2: {
                    Config$ReaderSec.iCharpterNewBegin = !Config$ReaderSec.iCharpterNewBegin;
                    break;
                }
                case 3: {
                    Config$ReaderSec.iFilterSpLine = !Config$ReaderSec.iFilterSpLine;
                    this.panel.reader.iScrollCharPos = this.panel.reader.iPageTextView.GetTopLineInfo().iStartPos;
                    this.panel.reader.iPageTextView.RelayoutAndReLocate(this.panel.reader.iScrollCharPos);
                    this.panel.reader.iPageTextView.DrawAndInvalidateNoAnim();
                    break;
                }
                case 4: {
                    boolean iCurRemoveErrBreak;
                    if (!this.panel.reader.iCurRemoveErrBreak) {
                        iCurRemoveErrBreak = true;
                    }
                    else {
                        iCurRemoveErrBreak = false;
                    }
                    this.panel.reader.iCurRemoveErrBreak = iCurRemoveErrBreak;
                    // The view gets the new value before relayout, because the relayout uses it.
                    this.panel.reader.iPageTextView.SetRemoveErrBreak(this.panel.reader.iCurRemoveErrBreak);
                    this.panel.reader.iScrollCharPos = this.panel.reader.iPageTextView.GetTopLineInfo().iStartPos;
                    this.panel.reader.iPageTextView.RelayoutAndReLocate(this.panel.reader.iScrollCharPos);
                    this.panel.reader.iPageTextView.DrawAndInvalidateNoAnim();
                    break;
                }
            }
        }
        else if (this.panel.iLastFocusIndex == 5) {
            // In this section each switch is called with true whatever isChecked is.
            switch ((int)compoundButton.getTag()) {
                case 1: {
                    this.panel.reader.SwitchScreenGravity(true);
                    break;
                }
                case 0: {
                    // The position is taken before SwitchPageEdge changes the page geometry.
                    this.panel.reader.iScrollCharPos = this.panel.reader.iPageTextView.GetTopLineInfo().iStartPos;
                    this.panel.reader.iPageTextView.SwitchPageEdge(true);
                    this.panel.reader.iPageTextView.RelayoutAndReLocate(this.panel.reader.iScrollCharPos);
                    this.panel.reader.iPageTextView.ResetPercentBarXy();
                    this.panel.reader.iPageTextView.DrawAndInvalidateNoAnim();
                    break;
                }
                case 2: {
                    this.panel.reader.SwitchScreenKeepOn(true);
                    break;
                }
            }
        }
    }
}
