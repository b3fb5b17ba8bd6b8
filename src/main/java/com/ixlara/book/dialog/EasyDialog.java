/*
 * Builds a dialog entirely in code: a vertical panel with an optional bold title, one body view
 * and a row of equal-width buttons. Placement and size are stored by DialogController and
 * setWindowDefaultSize and only applied to the window in onStart, so they must be set before the
 * dialog shows. Clicks on buttons or list rows are forwarded to the listener with the dialog, its
 * context and the caller's user data, and then dismiss the dialog if iDismissAfterClick is set.
 */
package com.ixlara.book.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A dialog built in code (DialogMaker makes them): an optional title, then a message, a content
 * view or a list of rows, then a row of buttons. Button and row clicks go to the listener with
 * their index, and close the dialog when setDismissAfterClick(true) was called.
 */
public class EasyDialog extends Dialog {
    private static final int KTextColor = 0xFF333333;

    private final Context iContext;
    private final EasyDialog$DefaultDialogListener iListener;
    private final Object iUserData;
    private final LinearLayout iPanel;
    private final DialogController iController = new DialogController();
    /**
     * Off by default, so a click leaves the dialog open unless the caller or the listener closes
     * it.
     */
    private boolean iDismissAfterClick;
    /** Set by setWindowDefaultSize; 0 x 0 leaves the default size. */
    private int iWidth;
    private int iHeight;

    /** Where the window sits and how its panel is drawn, applied when the dialog shows. */
    public static class DialogController {
        /**
         * The defaults centre the window with no offset; x and y become the window's offsets.
         */
        private int iGravity = Gravity.CENTER;
        private int iX;
        private int iY;
        private int iBackgroundResType;

        public void setInitLayoutParam(int aGravity, int aX, int aY) {
            iGravity = aGravity;
            iX = aX;
            iY = aY;
        }

        /** 0: a card with rounded corners; 1: square corners, for a panel against a screen edge. */
        public void setBackgroundResType(int aType) {
            // Any value other than 1 also gets the rounded card.
            iBackgroundResType = aType;
        }
    }

    /** Exactly one of aMessage, aContent and aItems is used, in that order. */
    EasyDialog(Context aContext, String aTitle, String aMessage, View aContent, String[] aItems,
            String[] aButtons, EasyDialog$DefaultDialogListener aListener, Object aUserData) {
        super(aContext);
        iContext = aContext;
        iListener = aListener;
        iUserData = aUserData;
        // Must come before setContentView below, as window features are only accepted before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        int pad = Dip(16);
        iPanel = new LinearLayout(aContext);
        iPanel.setOrientation(LinearLayout.VERTICAL);
        iPanel.setPadding(pad, pad, pad, pad);

        // With a null title no header view is added, so the body starts right at the top padding.
        if (aTitle != null) {
            TextView titleTv = new TextView(aContext);
            titleTv.setText(aTitle);
            titleTv.setTextSize(18);
            titleTv.setTypeface(Typeface.DEFAULT_BOLD);
            titleTv.setTextColor(0xFF222222);
            titleTv.setPadding(0, 0, 0, pad / 2);
            iPanel.addView(titleTv);
        }

        View body = null;
        if (aMessage != null) {
            TextView messageTv = new TextView(aContext);
            messageTv.setText(aMessage);
            messageTv.setTextSize(15);
            messageTv.setTextColor(KTextColor);
            body = messageTv;
        } else if (aContent != null) {
            body = aContent;
        } else if (aItems != null) {
            body = CreateList(aItems);
        }
        if (body != null) {
            // Weighted, so a fixed window height leaves room for the buttons.
            iPanel.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }

        if (aButtons != null && aButtons.length > 0) {
            LinearLayout buttonsLl = new LinearLayout(aContext);
            buttonsLl.setOrientation(LinearLayout.HORIZONTAL);
            buttonsLl.setPadding(0, pad, 0, 0);
            for (int i = 0; i < aButtons.length; i++) {
                // Width 0 with weight 1 splits the row evenly; three buttons each get a third of
                // what remains after two half-pad margins.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, Dip(44), 1);
                if (i > 0) {
                    // Margins go only between buttons, never before the first.
                    lp.leftMargin = pad / 2;
                }
                buttonsLl.addView(CreateButton(aButtons[i], i), lp);
            }
            iPanel.addView(buttonsLl);
        }
        setContentView(iPanel);
    }

    public void setDismissAfterClick(boolean aDismiss) {
        iDismissAfterClick = aDismiss;
    }

    public DialogController getDialogController() {
        return iController;
    }

    /** The window's size in pixels (or MATCH_PARENT / WRAP_CONTENT), applied when it shows. */
    public void setWindowDefaultSize(int aWidth, int aHeight) {
        iWidth = aWidth;
        iHeight = aHeight;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        // A transparent window background lets the panel's own rounded shape show at the corners.
        window.setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = iController.iGravity;
        lp.x = iController.iX;
        lp.y = iController.iY;
        // When either dimension was set, both are used as given; otherwise the width is 85 percent
        // of the screen, so 1080 px gives 918 px, and the height wraps the content.
        if (iWidth != 0 || iHeight != 0) {
            lp.width = iWidth;
            lp.height = iHeight;
        } else {
            lp.width = iContext.getResources().getDisplayMetrics().widthPixels * 85 / 100;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        window.setAttributes(lp);

        // The background is rebuilt on every start, so a background type changed between two shows
        // applies the next time.
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        if (iController.iBackgroundResType != 1) {
            bg.setCornerRadius(Dip(8));
        }
        iPanel.setBackgroundDrawable(bg);
    }

    private ListView CreateList(String[] aItems) {
        ListView listView = new ListView(iContext);
        listView.setAdapter(new ArrayAdapter<String>(iContext, android.R.layout.simple_list_item_1, aItems) {
            @Override
            public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
                // simple_list_item_1 takes its text colour from the theme, so it is forced here to
                // match the message colour on the white panel.
                TextView tv = (TextView) super.getView(aPosition, aConvertView, aParent);
                tv.setTextColor(KTextColor);
                return tv;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> aParent, View aView, int aPosition, long aId) {
                // The listener runs first and the dialog closes afterwards, so the listener still
                // sees it showing.
                if (iListener != null) {
                    iListener.onListItemClick(EasyDialog.this, iContext, iUserData, aPosition);
                }
                if (iDismissAfterClick) {
                    dismiss();
                }
            }
        });
        return listView;
    }

    private Button CreateButton(String aLabel, final int aIndex) {
        Button button = new Button(iContext);
        button.setText(aLabel);
        button.setTextColor(KTextColor);
        StateListDrawable bg = new StateListDrawable();
        // The pressed state must be added before the empty catch-all, because StateListDrawable
        // uses the first state that matches.
        bg.addState(new int[] { android.R.attr.state_pressed }, Rounded(0xFFD0CCC2));
        bg.addState(new int[] {}, Rounded(0xFFEDEAE2));
        button.setBackgroundDrawable(bg);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (iListener != null) {
                    // aIndex is the position captured from aButtons, so listener indices follow
                    // the order passed to DialogMaker.
                    iListener.onButtonClick(EasyDialog.this, iContext, iUserData, aIndex);
                }
                if (iDismissAfterClick) {
                    dismiss();
                }
            }
        });
        return button;
    }

    private Drawable Rounded(int aColor) {
        GradientDrawable d = new GradientDrawable();
        d.setColor(aColor);
        d.setCornerRadius(Dip(4));
        return d;
    }

    private int Dip(float aDip) {
        // Rounds to the nearest pixel: 16 dp at density 2.0 gives 32.5, truncated to 32.
        return (int) (aDip * iContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
