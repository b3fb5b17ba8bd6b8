package com.ixlara.book.views;

import android.view.View;

/** Told when the selected item of a MyAdapterView changes. */
public interface MyAdapterView$OnItemSelectedListener {
    void onItemSelected(MyAdapterView<?> aParent, View aView, int aPosition, long aId);

    /** The selection went away (the adapter emptied). */
    void onNothingSelected(MyAdapterView<?> aParent);
}
