package com.ixlara.book.utils;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.HashMap;

/**
 * The skin art: one fixed skin of plain placeholder drawables (solid colours,
 * press/selection highlights, and a drawn word for each icon-only toolbar button) plus the skin's
 * text colours.
 */
public class CommonResource {
    private static CommonResource instance;

    /**
     * Text colours: 0 title-bar text (on drawable 0), 1 text on the window background, 2 main
     * text, 3 secondary text, 4 highlighted text (status, tips), 5 tab-bar text (on drawable 2).
     */
    public int[] iSkinColors = new int[] { 0xFFFFFFFF, 0xFF333333, 0xFF222222, 0xFF666666, 0xFFB05A00,
            0xFFFFFFFF };

    private final HashMap<Integer, Drawable> iShared = new HashMap<Integer, Drawable>();

    public static CommonResource Instance() {
        if (instance == null) {
            instance = new CommonResource();
        }
        return instance;
    }

    /** The shared drawable of this index. */
    public Drawable GetDrawable(int aIndex) {
        return GetDrawable(aIndex, true);
    }

    /** aShared false gives a fresh drawable, for views that keep their own state. */
    public Drawable GetDrawable(int aIndex, boolean aShared) {
        if (!aShared) {
            return Create(aIndex);
        }
        Drawable d = iShared.get(aIndex);
        if (d == null) {
            d = Create(aIndex);
            iShared.put(aIndex, d);
        }
        return d;
    }

    private static Drawable Create(int aIndex) {
        switch (aIndex) {
            case 0: // title bar
                return new ColorDrawable(0xFF3A6B9C);
            case 1: // window background
                return new ColorDrawable(0xFFF5F2EA);
            case 2: // bottom tab bar
                return new ColorDrawable(0xFF2E2E2E);
            case 8: // bottom tab item: highlighted while checked or selected
                return Highlight(0x40FFFFFF, Color.TRANSPARENT);
            case 17: // list divider, one pixel high
                GradientDrawable line = new GradientDrawable();
                line.setColor(0xFFD4D0C8);
                line.setSize(1, 1);
                return line;
            case 21: // book cover background
                return new ColorDrawable(0xFFDDDDDD);
            case 32: // list selector
                return Highlight(0x30000000, Color.TRANSPARENT);
            case 33: // toolbar left button background
            case 34: // toolbar right button background
                return Highlight(0x40000000, Color.TRANSPARENT);
            case 35:
                return new WordDrawable("返回");
            case 40:
                return new WordDrawable("搜索");
            case 45: // bookmarks: delete all
                return new WordDrawable("清空");
            case 48: // contents: batch download
                return new WordDrawable("下载");
            case 53: // book set: history
                return new WordDrawable("历史");
            case 57: // album row background
                return Highlight(0xFFE4E0D6, 0xFFFFFFFF);
            default: // no other index is used
                return null;
        }
    }

    /** aOn while pressed, checked or selected; aOff otherwise. */
    private static Drawable Highlight(int aOn, int aOff) {
        StateListDrawable d = new StateListDrawable();
        d.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(aOn));
        d.addState(new int[] { android.R.attr.state_checked }, new ColorDrawable(aOn));
        d.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(aOn));
        d.addState(new int[] {}, new ColorDrawable(aOff));
        return d;
    }

    /** A word in the title-bar text colour, sized to the word. */
    static class WordDrawable extends Drawable {
        private final String iWord;
        private final Paint iPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int iPad = GeneralUtil.dip2px(6);

        WordDrawable(String aWord) {
            iWord = aWord;
            iPaint.setColor(0xFFFFFFFF);
            iPaint.setTextSize(GeneralUtil.dip2px(15));
            iPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            Paint.FontMetrics fm = iPaint.getFontMetrics();
            float y = getBounds().exactCenterY() - (fm.ascent + fm.descent) / 2;
            canvas.drawText(iWord, getBounds().exactCenterX(), y, iPaint);
        }

        @Override
        public int getIntrinsicWidth() {
            // CJK characters are about one text size wide each
            return (int) (iWord.length() * iPaint.getTextSize()) + 2 * iPad;
        }

        @Override
        public int getIntrinsicHeight() {
            return (int) iPaint.getTextSize() + 2 * iPad;
        }

        @Override
        public void setAlpha(int alpha) {
            iPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
            iPaint.setColorFilter(cf);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
