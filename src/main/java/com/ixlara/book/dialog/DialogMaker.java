package com.ixlara.book.dialog;

import android.content.Context;
import android.view.View;

/**
 * Builds EasyDialogs. aId and aStyle are the callers' dialog number and style; every dialog is
 * drawn the same way, so nothing reads them, nor the other parameters noted below.
 */
public class DialogMaker {

    /** A title, a message and buttons. aFlag is false in every call and not read. */
    public static EasyDialog createAlertDialog(Context aContext, int aId, int aStyle, String aTitle,
            String aMessage, String[] aButtons, EasyDialog$DefaultDialogListener aListener,
            Object aUserData, boolean aFlag) {
        return new EasyDialog(aContext, aTitle, aMessage, null, null, aButtons, aListener, aUserData);
    }

    /** A title, the caller's view and buttons (none when aButtons is null). aFlag is not read. */
    public static EasyDialog createContentDialog(Context aContext, int aId, int aStyle, String aTitle,
            View aContent, String[] aButtons, EasyDialog$DefaultDialogListener aListener,
            Object aUserData, boolean aFlag) {
        return new EasyDialog(aContext, aTitle, null, aContent, null, aButtons, aListener, aUserData);
    }

    /**
     * A title and a list of rows; a row click calls onListItemClick. The only caller passes null
     * for aExtra1 and aExtra2, which are not read.
     */
    public static EasyDialog createListDialog(Context aContext, int aId, int aStyle, String aTitle,
            String[] aItems, Object aExtra1, Object aExtra2, EasyDialog$DefaultDialogListener aListener,
            Object aUserData) {
        return new EasyDialog(aContext, aTitle, null, null, aItems, null, aListener, aUserData);
    }
}
