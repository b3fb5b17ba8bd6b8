package com.ixlara.book.dialog;

/**
 * Receives an EasyDialog's clicks; subclasses override the ones they need. data1 is the dialog's
 * context, data2 the userData given to DialogMaker.
 */
public class EasyDialog$DefaultDialogListener {

    public EasyDialog$DefaultDialogListener() {
    }

    /** Button aWhich was clicked, 0 being the first of the buttons given. */
    public void onButtonClick(EasyDialog aDialog, Object aData1, Object aData2, int aWhich) {
    }

    /** List row aPosition was clicked. */
    public void onListItemClick(EasyDialog aDialog, Object aData1, Object aData2, int aPosition) {
    }
}
