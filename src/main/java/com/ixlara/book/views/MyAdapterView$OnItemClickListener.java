package com.ixlara.book.views;

import android.view.View;

/** Told when an item of a MyAdapterView is clicked. */
public interface MyAdapterView$OnItemClickListener {
    void onItemClick(MyAdapterView<?> aParent, View aView, int aPosition, long aId);
}
