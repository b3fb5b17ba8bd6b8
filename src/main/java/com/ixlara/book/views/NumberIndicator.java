/*
 * Draws a row of filled circles, one per item, centred in the padded area, with the dot at the
 * focused index in a second colour. CreateIndicator changes the count, so it asks for a new
 * measure as well as a redraw; SetFocusedIndex and SetIndicatorColor only redraw. onMeasure and
 * onDraw work out the same row width, so the drawn row fits the measured size.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixlara.book.utils.GeneralUtil;

/**
 * A row of dots, one per banner, centred in the view; the focused banner's dot is drawn in the
 * focused colour.
 */
public class NumberIndicator extends View {
    private final Paint iPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int iRadius;
    private final int iGap;
    private int iCount;
    /**
     * -1 matches no index, so every dot is drawn in the normal colour.
     */
    private int iFocused = -1;
    private int iNormalColor = 0xFFFFFFFF;
    private int iFocusedColor = 0xFFE67168;

    public NumberIndicator(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        // Radius and gap are fixed in pixels here, converted from dp once.
        iRadius = GeneralUtil.dip2px(aContext, 3);
        iGap = GeneralUtil.dip2px(aContext, 6);
    }

    /** aCount dots; aFocused is the dot shown focused at first, -1 for none. */
    public void CreateIndicator(int aCount, int aFocused) {
        iCount = aCount;
        iFocused = aFocused;
        requestLayout();
        invalidate();
    }

    public void SetFocusedIndex(int aIndex) {
        iFocused = aIndex;
        invalidate();
    }

    /** Kept for the dots made later. */
    public void SetIndicatorColor(int aNormal, int aFocused) {
        iNormalColor = aNormal;
        iFocusedColor = aFocused;
        invalidate();
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec) {
        // Example: 3 dots, radius 9px, gap 18px give 3*18 + 2*18 = 90px plus padding; with 0 dots
        // the max keeps the gap term at 0, leaving only padding.
        int w = iCount * 2 * iRadius + Math.max(0, iCount - 1) * iGap + getPaddingLeft() + getPaddingRight();
        int h = 2 * iRadius + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, aWidthSpec), resolveSize(h, aHeightSpec));
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        int rowWidth = iCount * 2 * iRadius + Math.max(0, iCount - 1) * iGap;
        // Starts at the first dot's centre; when the row is wider than the view the spare space is
        // negative and the dots overflow equally on both sides.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f + iRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < iCount; i++) {
            iPaint.setColor(i == iFocused ? iFocusedColor : iNormalColor);
            aCanvas.drawCircle(x, y, iRadius, iPaint);
            x += 2 * iRadius + iGap;
        }
    }
}
