package com.ixlara.book.adapter;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Rows of a CommonAdapter. The instance built with a context and a list serves the adapter; its
 * InitViewHoler makes one holder per inflated row, and that row holder fills the row's views.
 */
public abstract class ViewHolderModel<T> {
    /** The rows' data; null means no rows. */
    public List<T> list;
    public Context iContext;
    /** The highlighted row, -1 for none; CommonAdapter copies it to each row holder. */
    public int iSelectItemPos = -1;

    public ViewHolderModel(Context aContext, List<T> aList) {
        iContext = aContext;
        list = aList;
    }

    /** Binds the views of a newly inflated row and returns the holder that keeps them. */
    public abstract ViewHolderModel InitViewHoler(View aConvertView, int aPosition);

    /** Shows aData, the row's item, in the views this row holder keeps. */
    public abstract void SetViewHolerValues(int aPosition, Object aData);
}
