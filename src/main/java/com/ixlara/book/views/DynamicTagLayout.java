/*
 * Turns strings into framed tag labels and lays them out left to right, leaving out those past the
 * width. SetTags builds one single-line TextView per string, using the colour set at that moment.
 * onMeasure sizes every child at its natural size and stores in iFitCount how many leading tags
 * fit. onLayout reads that count, so it depends on the measure pass that comes before it.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlara.book.utils.GeneralUtil;

/**
 * A book's tags on one line, each a small framed label in the text colour. Tags that no longer
 * fit in the width are left out.
 */
public class DynamicTagLayout extends ViewGroup {
    private int iTextColor = 0xFF666666;
    private final int iGap;
    /** How many leading tags fit, from the last measure. */
    private int iFitCount;

    public DynamicTagLayout(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        // The gap goes only between neighbouring tags, never before the first one.
        iGap = GeneralUtil.dip2px(aContext, 6);
    }

    /** Used by the labels SetTags makes. */
    public void SetTextColor(int aColor) {
        iTextColor = aColor;
    }

    /** Replaces the labels; null or empty leaves none. */
    public void SetTags(String[] aTags) {
        removeAllViews();
        if (aTags == null) {
            return;
        }
        int pad = GeneralUtil.dip2px(getContext(), 4);
        for (String tag : aTags) {
            TextView tv = new TextView(getContext());
            tv.setText(tag);
            tv.setSingleLine(true);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tv.setTextColor(iTextColor);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            GradientDrawable frame = new GradientDrawable();
            // The stroke is a quarter of the padding but at least 1 px, so a low density still
            // shows a frame.
            frame.setStroke(Math.max(1, pad / 4), iTextColor);
            frame.setCornerRadius(pad);
            tv.setBackgroundDrawable(frame);
            addView(tv);
        }
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec) {
        // With no width limit, every tag fits.
        int avail = MeasureSpec.getMode(aWidthSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(aWidthSpec) - getPaddingLeft() - getPaddingRight();
        int used = 0;
        int height = 0;
        iFitCount = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Example: with avail 100, gap 6 and widths 40, 40, 30, the first tag needs 40 (used
            // 40) and the second 46 (used 86). The third needs 36, and 122 > 100, so iFitCount is
            // 2. The loop stops at the first tag that misses, even when a narrower one follows.
            int need = (i == 0 ? 0 : iGap) + child.getMeasuredWidth();
            if (used + need > avail) {
                break;
            }
            used += need;
            height = Math.max(height, child.getMeasuredHeight());
            iFitCount++;
        }
        // The width asked for is only that of the tags that fit.
        setMeasuredDimension(resolveSize(used + getPaddingLeft() + getPaddingRight(), aWidthSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), aHeightSpec));
    }

    @Override
    protected void onLayout(boolean aChanged, int aL, int aT, int aR, int aB) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i < iFitCount) {
                child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
                x += child.getMeasuredWidth() + iGap;
            } else {
                // left out: laid out empty, so it draws nothing
                child.layout(0, 0, 0, 0);
            }
        }
    }
}
