/*
 * Makes a click on its view add the book open in the given TextReader to the bookshelf.
 */
package com.ixlara.book.activityComm;

import android.view.View;

class TextReader$AddShelfClickListener implements View.OnClickListener {
    final TextReader reader;

    TextReader$AddShelfClickListener(final TextReader reader) {
        this.reader = reader;
    }

    public void onClick(final View view) {
        this.reader.DoAddtoBookshelf();
    }
}
