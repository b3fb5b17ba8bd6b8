package com.ixlara.book.activityComm;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixlara.book.config.Config$ReaderSec;

class TextReader$PreferenceSettingPanel$2 implements View.OnClickListener {
    /**
     * Scratch value that every tap overwrites.
     */
    int vNewValue;
    final /*synthetic*/ TextReader$PreferenceSettingPanel this$0;

    TextReader$PreferenceSettingPanel$2(final TextReader$PreferenceSettingPanel this$0) {
        this.this$0 = this$0;
    }

    public void onClick(final View view) {
        // The focused tab decides which setting a tap changes. The tapped row's tag is the new
        // value, and the old row is found by using the current setting as a tag.
        switch (this.this$0.iLastFocusIndex) {
            case 0: {
                this.vNewValue = (Integer)view.getTag();
                // Tapping the choice that is already active does nothing.
                if (this.vNewValue != Config$ReaderSec.iReadMode) {
                    ((LinearLayout)this.this$0.iSubPanel.findViewWithTag(Config$ReaderSec.iReadMode)).getChildAt(0).setSelected(false);
                    ((LinearLayout)this.this$0.iSubPanel.findViewWithTag(this.vNewValue)).getChildAt(0).setSelected(true);
                    this.this$0.this$0.SwitchReadMode(this.vNewValue);
                    break;
                }
                break;
            }
            case 1: {
                this.vNewValue = (Integer)view.getTag();
                // In read mode 0 this tab picks the gesture type, and only tags 0 to 2 apply. A
                // higher tag just shows a toast. In other read modes the tab picks the page
                // animation.
                if (Config$ReaderSec.iReadMode == 0) {
                    if (this.vNewValue <= 2) {
                        if (this.vNewValue != Config$ReaderSec.iGestureType) {
                            ((LinearLayout)this.this$0.iSubPanel.findViewWithTag(Config$ReaderSec.iGestureType)).getChildAt(0).setSelected(false);
                            ((LinearLayout)this.this$0.iSubPanel.findViewWithTag(this.vNewValue)).getChildAt(0).setSelected(true);
                            this.this$0.this$0.AdjustPageGestureProp(this.vNewValue);
                        }
                    }
                    else {
                        Toast.makeText(this.this$0.iContext, "\u624b\u52bf\u7ffb\u9875\u6a21\u5f0f\u4e0b\u4e0d\u53ef\u7528", 0).show();
                    }
                }
                else {
                    if (this.vNewValue == Config$ReaderSec.iPageAnimType) {
                        break;
                    }
                    ((LinearLayout)this.this$0.iSubPanel.findViewWithTag(Config$ReaderSec.iPageAnimType)).getChildAt(0).setSelected(false);
                    ((LinearLayout)this.this$0.iSubPanel.findViewWithTag(this.vNewValue)).getChildAt(0).setSelected(true);
                    this.this$0.this$0.AdjustPageAnimProp(this.vNewValue);
                }
                break;
            }
            case 2: {
                this.vNewValue = (Integer)view.getTag();
                // tags are zero-based, the flip region setting starts at 1
                if (this.vNewValue != Config$ReaderSec.iMovePageAction - 1) {
                    ((LinearLayout)this.this$0.iSubPanel.findViewWithTag(Config$ReaderSec.iMovePageAction - 1)).getChildAt(0).setSelected(false);
                    ((LinearLayout)this.this$0.iSubPanel.findViewWithTag(this.vNewValue)).getChildAt(0).setSelected(true);
                    this.this$0.this$0.SwitchFlipPageRegion(this.vNewValue + 1);
                    break;
                }
                break;
            }
            case 3: {
                this.vNewValue = (Integer)view.getTag();
                if (this.vNewValue != Config$ReaderSec.iAutoReadType) {
                    ((LinearLayout)this.this$0.iSubPanel.findViewWithTag(Config$ReaderSec.iAutoReadType)).getChildAt(0).setSelected(false);
                    ((LinearLayout)this.this$0.iSubPanel.findViewWithTag(this.vNewValue)).getChildAt(0).setSelected(true);
                    this.this$0.this$0.SwitchAutoReadType(this.vNewValue);
                    break;
                }
                break;
            }
            case 5: {
                this.vNewValue = (Integer)view.getTag();
                // Tag 0 closes the panel. Other tags are the rotation orientation plus one, so tag
                // 2 stores orientation 1.
                if (this.vNewValue == 0) {
                    this.this$0.this$0.DestroyPreferenceSettingPanel();
                    break;
                }
                ((LinearLayout)this.this$0.iSubPanel.findViewWithTag(Config$ReaderSec.iRotationOrientation + 1)).getChildAt(0).setSelected(false);
                ((LinearLayout)this.this$0.iSubPanel.findViewWithTag(this.vNewValue)).getChildAt(0).setSelected(true);
                this.this$0.this$0.SwitchRotationOrientation(this.vNewValue - 1);
                break;
            }
        }
    }
}
