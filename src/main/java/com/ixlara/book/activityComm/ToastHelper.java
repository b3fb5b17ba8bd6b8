/*
 * Builds a custom Toast and returns it without showing it. The Toast's view is a padded vertical
 * box with a rounded, translucent dark background, holding a bold white title above a white
 * message.
 */
package com.ixlara.book.activityComm;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlara.book.utils.GeneralUtil;

/** A toast with a bold title line above its message. */
public class ToastHelper {

    /** aDurationMs above 2000 shows the long toast, otherwise the short one. */
    public static Toast makeText(Context aContext, String aTitle, String aMsg, int aDurationMs) {
        // GeneralUtil.dip2px turns 12 into pad. Pad is the box's padding on all sides, and half of
        // it serves as both the corner radius and the gap above the message.
        int pad = GeneralUtil.dip2px(aContext, 12);
        LinearLayout box = new LinearLayout(aContext);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE0333333);
        bg.setCornerRadius(pad / 2);
        box.setBackgroundDrawable(bg);

        TextView title = new TextView(aContext);
        title.setText(aTitle);
        title.setTextColor(0xFFFFFFFF);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        box.addView(title);

        TextView msg = new TextView(aContext);
        msg.setText(aMsg);
        msg.setTextColor(0xFFFFFFFF);
        msg.setPadding(0, pad / 2, 0, 0);
        box.addView(msg);

        Toast toast = new Toast(aContext);
        toast.setView(box);
        // Only the threshold matters, not the exact number of milliseconds: 2000 gives
        // LENGTH_SHORT and 2001 gives LENGTH_LONG.
        toast.setDuration(aDurationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        return toast;
    }
}
