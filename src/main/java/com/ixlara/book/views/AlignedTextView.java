package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * Text justified to both edges, as Chinese body text is set: lines break between characters (a
 * run of Latin letters or digits stays whole) and each line but a paragraph's last is spread to
 * the full width. Extras: a line limit with "…" at the cut, the first few characters drawn larger
 * in their own colour on an emphasis background, and a bullet drawable before the text.
 */
public class AlignedTextView extends View {
    private static final float KBigScale = 1.25f;
    private static final String KEllipsis = "…";

    private final TextPaint iPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint iBigPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint iBgPaint = new Paint();
    private CharSequence iText = "";
    private int iLineSpacing;
    /** 0 is no limit. */
    private int iLineCount;
    private int iBigCharCount;
    private boolean iBigColorSet;
    private int iEmphasisBgColor;
    private Drawable iHeadDrawable;

    /** Units: [start, end) of the text, each placed whole; '\n' is a unit of its own. */
    private final ArrayList<int[]> iUnits = new ArrayList<int[]>();
    private final ArrayList<Line> iLines = new ArrayList<Line>();
    /** The width the lines were made for, -1 when they must be made again. */
    private int iLaidWidth = -1;

    private static class Line {
        final ArrayList<int[]> iUnits = new ArrayList<int[]>();
        float[] iX;
        float iAscent, iHeight;
        boolean iEllipsis;
    }

    public AlignedTextView(Context aContext) {
        this(aContext, null);
    }

    public AlignedTextView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        iPaint.setColor(0xFF333333);
        setTextSize(15);
    }

    public void setText(CharSequence aText) {
        iText = aText == null ? "" : aText;
        Changed();
    }

    public void setTextColor(int aColor) {
        iPaint.setColor(aColor);
        if (!iBigColorSet) {
            iBigPaint.setColor(aColor);
        }
        invalidate();
    }

    /** In sp, as TextView takes it. */
    public void setTextSize(float aSp) {
        iPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, aSp, getResources().getDisplayMetrics()));
        iBigPaint.setTextSize(iPaint.getTextSize() * KBigScale);
        Changed();
    }

    /** Extra pixels between lines. */
    public void setLineSpacing(int aPx) {
        iLineSpacing = aPx;
        Changed();
    }

    /** At most this many lines; the text is cut with "…". */
    public void setLineCount(int aLines) {
        iLineCount = aLines;
        Changed();
    }

    /** How many leading characters are drawn large. */
    public void setBigCharCount(int aCount) {
        iBigCharCount = aCount;
        Changed();
    }

    /** Colour of the large leading characters (otherwise the text colour). */
    public void setBigCharTextColor(int aColor) {
        iBigColorSet = true;
        iBigPaint.setColor(aColor);
        invalidate();
    }

    /** Background drawn behind the large leading characters. */
    public void setEmphasisBgColor(int aColor) {
        iEmphasisBgColor = aColor;
        invalidate();
    }

    /** A bullet before the text, drawn at its bounds' size; the lines are indented past it. */
    public void setHeadListDrawable(Drawable aDrawable) {
        iHeadDrawable = aDrawable;
        Changed();
    }

    private void Changed() {
        iLaidWidth = -1;
        requestLayout();
        invalidate();
    }

    private static boolean IsWordChar(char c) {
        return c < 0x80 && Character.isLetterOrDigit(c);
    }

    private TextPaint PaintOf(int[] aUnit) {
        return aUnit[0] < iBigCharCount ? iBigPaint : iPaint;
    }

    private float Width(int[] aUnit) {
        return PaintOf(aUnit).measureText(iText, aUnit[0], aUnit[1]);
    }

    private void MakeUnits() {
        iUnits.clear();
        int n = iText.length();
        int i = 0;
        while (i < n) {
            int end = i + 1;
            if (IsWordChar(iText.charAt(i))) {
                while (end < n && IsWordChar(iText.charAt(end)) && end != iBigCharCount) {
                    end++;
                }
            } else if (Character.isHighSurrogate(iText.charAt(i)) && end < n) {
                end++;
            }
            iUnits.add(new int[] { i, end });
            i = end;
        }
    }

    private float Indent() {
        return iHeadDrawable == null ? 0 : iHeadDrawable.getBounds().width() + iPaint.getTextSize() / 2;
    }

    /** Breaks the text into lines for a view aWidth wide. */
    private void MakeLines(int aWidth) {
        iLaidWidth = aWidth;
        MakeUnits();
        iLines.clear();
        float avail = aWidth - getPaddingLeft() - getPaddingRight() - Indent();
        Line line = new Line();
        float used = 0;
        for (int u = 0; u < iUnits.size(); u++) {
            int[] unit = iUnits.get(u);
            if (iText.charAt(unit[0]) == '\n') {
                EndLine(line, avail, false);
                line = new Line();
                used = 0;
                continue;
            }
            float w = Width(unit);
            if (used + w > avail && !line.iUnits.isEmpty()) {
                EndLine(line, avail, true);
                line = new Line();
                used = 0;
                if (iText.charAt(unit[0]) == ' ') {
                    continue; // no space at a line start
                }
            }
            if (w > avail && unit[1] - unit[0] > 1) {
                // a word wider than the line is broken into its characters
                iUnits.remove(u);
                for (int c = unit[1] - 1; c >= unit[0]; c--) {
                    iUnits.add(u, new int[] { c, c + 1 });
                }
                u--;
                continue;
            }
            line.iUnits.add(unit);
            used += w;
        }
        if (!line.iUnits.isEmpty() || iLines.isEmpty()) {
            EndLine(line, avail, false);
        }
        if (iLineCount > 0 && iLines.size() > iLineCount) {
            while (iLines.size() > iLineCount) {
                iLines.remove(iLines.size() - 1);
            }
            Line last = iLines.get(iLines.size() - 1);
            float room = avail - iPaint.measureText(KEllipsis);
            while (!last.iUnits.isEmpty() && Sum(last) > room) {
                last.iUnits.remove(last.iUnits.size() - 1);
            }
            last.iEllipsis = true;
            Place(last, avail, false);
        }
    }

    private float Sum(Line aLine) {
        float sum = 0;
        for (int[] unit : aLine.iUnits) {
            sum += Width(unit);
        }
        return sum;
    }

    private void EndLine(Line aLine, float aAvail, boolean aJustify) {
        Place(aLine, aAvail, aJustify);
        iLines.add(aLine);
    }

    /** Sets the units' x positions, spreading the spare width between them when aJustify. */
    private void Place(Line aLine, float aAvail, boolean aJustify) {
        int n = aLine.iUnits.size();
        aLine.iX = new float[n];
        float gap = aJustify && n > 1 ? Math.max(0, (aAvail - Sum(aLine)) / (n - 1)) : 0;
        float x = 0;
        boolean big = false;
        for (int i = 0; i < n; i++) {
            aLine.iX[i] = x;
            int[] unit = aLine.iUnits.get(i);
            x += Width(unit) + gap;
            big |= PaintOf(unit) == iBigPaint;
        }
        Paint.FontMetrics fm = (big ? iBigPaint : iPaint).getFontMetrics();
        aLine.iAscent = -fm.ascent;
        aLine.iHeight = fm.descent - fm.ascent;
    }

    private int TextHeight() {
        float h = 0;
        for (int i = 0; i < iLines.size(); i++) {
            h += iLines.get(i).iHeight + (i > 0 ? iLineSpacing : 0);
        }
        return (int) Math.ceil(h);
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec) {
        int pads = getPaddingLeft() + getPaddingRight();
        float natural = iPaint.measureText(iText, 0, iText.length()) + Indent() + pads;
        if (iBigCharCount > 0) {
            int big = Math.min(iBigCharCount, iText.length());
            natural += iBigPaint.measureText(iText, 0, big) - iPaint.measureText(iText, 0, big);
        }
        int width;
        switch (MeasureSpec.getMode(aWidthSpec)) {
            case MeasureSpec.EXACTLY:
                width = MeasureSpec.getSize(aWidthSpec);
                break;
            case MeasureSpec.AT_MOST:
                width = Math.min((int) Math.ceil(natural), MeasureSpec.getSize(aWidthSpec));
                break;
            default:
                width = (int) Math.ceil(natural);
        }
        MakeLines(width);
        int height = TextHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, aHeightSpec));
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        if (iLaidWidth != getWidth()) {
            MakeLines(getWidth());
        }
        float left = getPaddingLeft() + Indent();
        float top = getPaddingTop();
        for (int l = 0; l < iLines.size(); l++) {
            Line line = iLines.get(l);
            if (l == 0 && iHeadDrawable != null) {
                aCanvas.save();
                aCanvas.translate(getPaddingLeft(), top + (line.iHeight - iHeadDrawable.getBounds().height()) / 2);
                iHeadDrawable.draw(aCanvas);
                aCanvas.restore();
            }
            float baseline = top + line.iAscent;
            float bigEnd = -1;
            for (int i = 0; i < line.iUnits.size(); i++) {
                int[] unit = line.iUnits.get(i);
                TextPaint paint = PaintOf(unit);
                if (paint == iBigPaint) {
                    bigEnd = left + line.iX[i] + Width(unit);
                }
            }
            if (bigEnd >= 0 && iEmphasisBgColor != 0) {
                iBgPaint.setColor(iEmphasisBgColor);
                aCanvas.drawRect(left, top, bigEnd, top + line.iHeight, iBgPaint);
            }
            float end = left;
            for (int i = 0; i < line.iUnits.size(); i++) {
                int[] unit = line.iUnits.get(i);
                aCanvas.drawText(iText, unit[0], unit[1], left + line.iX[i], baseline, PaintOf(unit));
                end = left + line.iX[i] + Width(unit);
            }
            if (line.iEllipsis) {
                aCanvas.drawText(KEllipsis, end, baseline, iPaint);
            }
            top += line.iHeight + iLineSpacing;
        }
    }
}
