package com.ixlara.book.views;

import android.view.View;

/** Told when an item of a MyAdapterView is long-pressed; true when it used the press. */
public interface MyAdapterView$OnItemLongClickListener {
    boolean onItemLongClick(MyAdapterView<?> aParent, View aView, int aPosition, long aId);
}
