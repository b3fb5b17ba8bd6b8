package com.ixlara.book.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixlara.book.config.Config$ReaderSec;

/** An ImageView that draws its image dimmed while night mode is on. */
public class AutoNightImageView extends ImageView {
    private static final PorterDuffColorFilter KNightFilter =
            new PorterDuffColorFilter(0xFF808080, PorterDuff.Mode.MULTIPLY);
    private boolean iDimmed;

    public AutoNightImageView(Context aContext) {
        super(aContext);
    }

    public AutoNightImageView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    @Override
    protected void onDraw(Canvas aCanvas) {
        // Follows the setting at each draw; the filter changes only when the mode did.
        if (iDimmed != Config$ReaderSec.iNightmode) {
            iDimmed = Config$ReaderSec.iNightmode;
            setColorFilter(iDimmed ? KNightFilter : null);
        }
        super.onDraw(aCanvas);
    }
}
