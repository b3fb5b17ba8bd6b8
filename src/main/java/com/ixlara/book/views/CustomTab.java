package com.ixlara.book.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.utils.GeneralUtil;

/**
 * A bar of equal-width tabs. Tab i is child i: a LinearLayout whose child 0 is the label TextView,
 * carrying the tab's icon. The focused tab is in the selected state, so state-list backgrounds
 * highlight it.
 */
public class CustomTab extends LinearLayout {
    private CustomTab$TabChangedNotify iObserver;
    private int iFocused = -1;
    private int iTabCount;
    private boolean iIconBeside;

    public CustomTab(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setOrientation(HORIZONTAL);
    }

    public void SetObserver(CustomTab$TabChangedNotify aObserver) {
        iObserver = aObserver;
    }

    /**
     * Makes one tab per label with the icon of the same index, focuses aDefaultIndex and reports
     * it as TabChanged(aDefaultIndex, -1). aIconBeside puts each icon left of its label (a
     * one-line bar), otherwise above it. aReserved is 0 in every call; its meaning is not known
     * and it is not used.
     */
    public void CreateIconTab(String[] aLabels, int[] aIconResIds, int aDefaultIndex, int aReserved, boolean aIconBeside) {
        removeAllViews();
        iTabCount = aLabels.length;
        iIconBeside = aIconBeside;
        int pad = GeneralUtil.dip2px(getContext(), 4);
        for (int i = 0; i < iTabCount; i++) {
            LinearLayout tab = new LinearLayout(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(pad, pad, pad, pad);
            TextView label = new TextView(getContext());
            label.setText(aLabels[i]);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, aIconBeside ? 15 : 12);
            label.setCompoundDrawablePadding(pad);
            if (aIconResIds != null && i < aIconResIds.length) {
                if (aIconBeside) {
                    label.setCompoundDrawablesWithIntrinsicBounds(aIconResIds[i], 0, 0, 0);
                } else {
                    label.setCompoundDrawablesWithIntrinsicBounds(0, aIconResIds[i], 0, 0);
                }
            }
            tab.addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            final int index = i;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    int old = iFocused;
                    Focus(index);
                    if (iObserver != null) {
                        iObserver.TabChanged(index, old);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        iFocused = -1;
        Focus(aDefaultIndex);
        if (iObserver != null) {
            iObserver.TabChanged(aDefaultIndex, -1);
        }
    }

    private void Focus(int aIndex) {
        iFocused = aIndex;
        for (int i = 0; i < iTabCount; i++) {
            getChildAt(i).setSelected(i == aIndex);
        }
    }

    public int GetFocusedIndex() {
        return iFocused;
    }

    public int GetTabCount() {
        return iTabCount;
    }

    /** The labels' colour. */
    public void SetTextColor(int aColor) {
        for (int i = 0; i < iTabCount; i++) {
            ((TextView) ((LinearLayout) getChildAt(i)).getChildAt(0)).setTextColor(aColor);
        }
    }

    /**
     * aIcons replace the tabs' icons and aBackgrounds their backgrounds, one per tab; a null array
     * leaves that part as it is.
     */
    public void UpdateIcon(Drawable[] aIcons, Drawable[] aBackgrounds) {
        for (int i = 0; i < iTabCount; i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            if (aIcons != null && i < aIcons.length) {
                TextView label = (TextView) tab.getChildAt(0);
                if (iIconBeside) {
                    label.setCompoundDrawablesWithIntrinsicBounds(aIcons[i], null, null, null);
                } else {
                    label.setCompoundDrawablesWithIntrinsicBounds(null, aIcons[i], null, null);
                }
            }
            if (aBackgrounds != null && i < aBackgrounds.length) {
                tab.setBackgroundDrawable(aBackgrounds[i]);
            }
        }
    }
}
