package com.ixlara.book.activityComm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.R;

/**
 * Rows of the reader's settings panels. Tabs and choices are LinearLayouts tagged with an Integer
 * (found with findViewWithTag) whose first child shows the selected state; check boxes are tagged
 * with an Integer too.
 */
final class ReaderPanelViews {
    private ReaderPanelViews() {
    }

    static LinearLayout Item(Context aContext, String aName, int aTag, boolean aSelected, View.OnClickListener aListener) {
        LinearLayout item = (LinearLayout) LayoutInflater.from(aContext).inflate(R.layout.reader_panel_choice, null);
        TextView tv = (TextView) item.getChildAt(0);
        tv.setText(aName);
        tv.setSelected(aSelected);
        item.setTag(aTag);
        item.setOnClickListener(aListener);
        return item;
    }

    /** Choices tagged aFirstTag, aFirstTag + 1, ..., aPerLine to a line; the one tagged aSelected is selected. */
    static void AddChoices(ViewGroup aParent, String[] aNames, int aFirstTag, int aSelected, int aPerLine,
            View.OnClickListener aListener) {
        LinearLayout line = null;
        for (int i = 0; i < aNames.length; i++) {
            if (i % aPerLine == 0) {
                line = new LinearLayout(aParent.getContext());
                aParent.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            line.addView(Item(aParent.getContext(), aNames[i], aFirstTag + i, aFirstTag + i == aSelected, aListener),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Check boxes tagged 0, 1, ..., two to a line. */
    static void AddChecks(ViewGroup aParent, String[] aNames, boolean[] aChecked, CompoundButton.OnCheckedChangeListener aListener) {
        LinearLayout line = null;
        for (int i = 0; i < aNames.length; i++) {
            if (i % 2 == 0) {
                line = new LinearLayout(aParent.getContext());
                aParent.addView(line, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            CheckBox cb = new CheckBox(aParent.getContext());
            cb.setText(aNames[i]);
            cb.setTextColor(0xffeeeeee);
            cb.setChecked(aChecked[i]);
            cb.setTag(i);
            cb.setOnCheckedChangeListener(aListener);
            line.addView(cb, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
