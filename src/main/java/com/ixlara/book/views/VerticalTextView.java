/*
 * Draws a text one character per row, top to bottom. setText and SetFilterWS both rebuild the
 * drawn string through Update, which drops whitespace when filtering is on and then asks for
 * layout and redraw; setTextColor only redraws. Measuring and drawing use the same row height, the
 * paint's font spacing.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A caption written top to bottom, one character under the other, centred across the view. With
 * SetFilterWS(true) whitespace characters are left out.
 */
public class VerticalTextView extends View {
    /**
     * Centre alignment makes each drawText x the column's middle.
     */
    private final Paint iPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence iText = "";
    private boolean iFilterWS;
    /** The characters drawn, one per row. */
    private String iShown = "";

    public VerticalTextView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        iPaint.setTextAlign(Paint.Align.CENTER);
        iPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        iPaint.setColor(0xFF000000);
    }

    public void SetFilterWS(boolean aFilter) {
        iFilterWS = aFilter;
        Update();
    }

    public void setText(CharSequence aText) {
        // Null is stored as an empty text, so Update never reads null.
        iText = aText == null ? "" : aText;
        Update();
    }

    public void setTextColor(int aColor) {
        iPaint.setColor(aColor);
        invalidate();
    }

    private void Update() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < iText.length(); i++) {
            char c = iText.charAt(i);
            // Each UTF-16 char is tested alone; kept chars stay in order.
            if (!(iFilterWS && Character.isWhitespace(c))) {
                sb.append(c);
            }
        }
        iShown = sb.toString();
        requestLayout();
        invalidate();
    }

    private float RowHeight() {
        return iPaint.getFontSpacing();
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec) {
        float widest = 0;
        for (int i = 0; i < iShown.length(); i++) {
            // Width is the widest single character, so rows "W" and "i" measure as wide as "W".
            widest = Math.max(widest, iPaint.measureText(iShown, i, i + 1));
        }
        int w = (int) Math.ceil(widest) + getPaddingLeft() + getPaddingRight();
        // Example: 4 rows of 19px spacing give ceil(76) = 76px plus padding.
        int h = (int) Math.ceil(RowHeight() * iShown.length()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, aWidthSpec), resolveSize(h, aHeightSpec));
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float row = RowHeight();
        // The column is centred vertically in the space it has.
        float top = getPaddingTop() + Math.max(0,
                (getHeight() - getPaddingTop() - getPaddingBottom() - row * iShown.length()) / 2f);
        // Ascent is negative, so the first baseline lies one ascent below the top and tall glyphs
        // stay inside.
        float baseline = top - iPaint.ascent();
        for (int i = 0; i < iShown.length(); i++) {
            aCanvas.drawText(iShown, i, i + 1, x, baseline + i * row, iPaint);
        }
    }
}
