/*
 * Adds or clears the paint's underline flag while leaving the other paint flags as they are.
 */
package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView whose text is underlined, like a link, until SetUnderline(false). */
public class UnderlineTextView extends TextView {
    public UnderlineTextView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        SetUnderline(true);
    }

    public void SetUnderline(boolean aUnderline) {
        int flags = getPaintFlags();
        // OR sets only the underline bit and AND with its complement clears only that bit, so
        // repeated calls change nothing more.
        setPaintFlags(aUnderline ? flags | Paint.UNDERLINE_TEXT_FLAG : flags & ~Paint.UNDERLINE_TEXT_FLAG);
    }
}
