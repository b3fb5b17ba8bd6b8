/*
 * Shows a cancelable, modal progress dialog whose panel is built in code: a spinner beside a main
 * text line and an optional tip line. Both ShowNoResWaitDlg overloads end in Show, which wires the
 * cancel listener and shows the dialog at once. The returned Dialog can later be passed to
 * UpdateWaitDlgTip to change its texts while it stays open.
 */
package com.ixlara.book.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The wait dialog shown during network requests, built without layout resources. It is modal;
 * back cancels it and calls the cancel listener, where the caller drops its request.
 */
public class DialogPool {
    private static final String KDefaultText = "正在加载，请稍候…";

    /** The wait dialog's views, so its text can change while it shows. */
    static class WaitDialog extends Dialog {
        final TextView iTextTv;
        final TextView iTipTv;

        WaitDialog(Context aContext, String aText) {
            super(aContext);
            // The title feature must be dropped before setContentView below, since the framework
            // only accepts window features before content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Converts 16 dp to pixels with rounding; at density 1.5 this is 24.5, truncated to
            // 24.
            int pad = (int) (16 * aContext.getResources().getDisplayMetrics().density + 0.5f);

            LinearLayout panel = new LinearLayout(aContext);
            panel.setOrientation(LinearLayout.HORIZONTAL);
            panel.setGravity(Gravity.CENTER_VERTICAL);
            panel.setPadding(pad, pad, pad, pad);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xE0333333);
            bg.setCornerRadius(pad / 2);
            panel.setBackgroundDrawable(bg);

            panel.addView(new ProgressBar(aContext));
            LinearLayout texts = new LinearLayout(aContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            iTextTv = new TextView(aContext);
            iTextTv.setTextColor(0xFFFFFFFF);
            iTextTv.setTextSize(15);
            iTextTv.setText(aText);
            iTipTv = new TextView(aContext);
            iTipTv.setTextColor(0xFFDDDDDD);
            iTipTv.setTextSize(13);
            // The tip line stays hidden until UpdateWaitDlgTip gives it non-empty text.
            iTipTv.setVisibility(View.GONE);
            texts.addView(iTextTv);
            texts.addView(iTipTv);
            panel.addView(texts);

            setContentView(panel);
            // A transparent window background leaves only the rounded panel visible.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public static Dialog ShowNoResWaitDlg(Context aContext, DialogInterface.OnCancelListener aListener) {
        return Show(aContext, KDefaultText, aListener);
    }

    /** aExtra[0], when given, is the cancel listener. */
    public static Dialog ShowNoResWaitDlg(Context aContext, String aText, Object... aExtra) {
        DialogInterface.OnCancelListener listener = null;
        // A missing or null first extra leaves no listener; any other type in that slot fails the
        // cast.
        if (aExtra.length > 0) {
            listener = (DialogInterface.OnCancelListener) aExtra[0];
        }
        return Show(aContext, aText, listener);
    }

    /** Sets a wait dialog's text and tip line; a null dialog (already closed) is skipped. */
    public static void UpdateWaitDlgTip(Dialog aDialog, String aText, String aTip) {
        // instanceof is false for null and for dialogs not built here, so both are ignored.
        if (aDialog instanceof WaitDialog) {
            WaitDialog dialog = (WaitDialog) aDialog;
            dialog.iTextTv.setText(aText);
            dialog.iTipTv.setText(aTip);
            // A null or empty tip hides the line again, and the panel shrinks back to one text
            // line.
            dialog.iTipTv.setVisibility(aTip == null || aTip.length() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    private static Dialog Show(Context aContext, String aText, DialogInterface.OnCancelListener aListener) {
        WaitDialog dialog = new WaitDialog(aContext, aText);
        dialog.setCancelable(true);
        // Back still cancels the dialog, but touches outside the panel do not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(aListener);
        dialog.show();
        return dialog;
    }
}
