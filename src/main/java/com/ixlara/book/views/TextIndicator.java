package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlara.book.utils.CommonResource;
import com.ixlara.book.utils.GeneralUtil;

/**
 * The labels over a pager: one equal-width label per page, the focused one in the highlight colour
 * with a line under it. Tapping a label tells the observer; SetFocusedIndex (from the pager) only
 * moves the focus.
 */
public class TextIndicator extends LinearLayout {
    private final Paint iLinePaint = new Paint();
    private final int iLineHeight;
    private int iFocused;
    private TextIndicator$OnIndicatorChange iObserver;

    public TextIndicator(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        setOrientation(HORIZONTAL);
        iLineHeight = GeneralUtil.dip2px(aContext, 2);
    }

    /** One label per string; aExtra is not used (null in every call). */
    public void SetIndicatorTextArray(String[] aLabels, Object aExtra, int aFocusedIndex) {
        removeAllViews();
        int pad = GeneralUtil.dip2px(getContext(), 10);
        for (int i = 0; i < aLabels.length; i++) {
            TextView tv = new TextView(getContext());
            tv.setText(aLabels[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv.setPadding(0, pad, 0, pad);
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View aView) {
                    int old = iFocused;
                    SetFocusedIndex(index);
                    if (iObserver != null) {
                        iObserver.IndicatorChanged(index, old);
                    }
                }
            });
            addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        SetFocusedIndex(aFocusedIndex);
    }

    public void SetObserver(TextIndicator$OnIndicatorChange aObserver) {
        iObserver = aObserver;
    }

    public void SetFocusedIndex(int aIndex) {
        iFocused = aIndex;
        UpdateSkin();
    }

    /** Recolours the labels and the line from the skin. */
    public void UpdateSkin() {
        int[] colors = CommonResource.Instance().iSkinColors;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == iFocused ? colors[4] : colors[2]);
        }
        iLinePaint.setColor(colors[4]);
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas aCanvas) {
        super.dispatchDraw(aCanvas);
        View focused = getChildAt(iFocused);
        if (focused != null) {
            aCanvas.drawRect(focused.getLeft(), getHeight() - iLineHeight, focused.getRight(), getHeight(), iLinePaint);
        }
    }
}
