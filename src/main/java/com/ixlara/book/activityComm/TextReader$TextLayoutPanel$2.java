package com.ixlara.book.activityComm;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ixlara.book.config.Config$ReaderSec;

class TextReader$TextLayoutPanel$2 implements View.OnClickListener {
    final TextReader$TextLayoutPanel panel;

    TextReader$TextLayoutPanel$2(final TextReader$TextLayoutPanel textLayoutPanel) {
        this.panel = textLayoutPanel;
    }

    public void onClick(final View view) {
        // In the underline section the tag is the underline type. Choosing the current type again
        // does nothing.
        if (this.panel.iLastFocusIndex == 4) {
            final int intValue2 = (int)view.getTag();
            if (intValue2 != Config$ReaderSec.iFontunderline) {
                ((LinearLayout)this.panel.iSubPanel.findViewWithTag(Config$ReaderSec.iFontunderline)).getChildAt(0).setSelected(false);
                ((LinearLayout)this.panel.iSubPanel.findViewWithTag(intValue2)).getChildAt(0).setSelected(true);
                this.panel.reader.SetFontUnderlineType(intValue2);
            }
            return;
        }
        // In section 5, a click on a row only shows a toast while shadow is off. It never changes
        // a setting.
        if (this.panel.iLastFocusIndex == 5 && view instanceof LinearLayout) {
        	if(Config$ReaderSec.iFontShadow!=true){
        		Toast.makeText(panel.reader.that, "请先开启阴影效果", Toast.LENGTH_SHORT).show();
        	}
            return;
        }
        // Other clicks come from step buttons tagged {value, setting id}. Untagged views are
        // ignored. The sibling SeekBar is passed so the update can move it.
        final Object tag = view.getTag();
        if (tag == null) {
            return;
        }
        final Object[] array = (Object[])tag;
        final int value = (int) array[0];
        final int intValue = (int)array[1];
        final SeekBar seekBar = (SeekBar)((ViewGroup)view.getParent()).findViewById(2131099860);
        this.panel.UpdateReadLayout(intValue, value, seekBar);
    }
}
