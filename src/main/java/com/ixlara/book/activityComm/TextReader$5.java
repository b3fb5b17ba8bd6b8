package com.ixlara.book.activityComm;

import android.view.View;

class TextReader$5 implements View.OnClickListener {
    final /*synthetic*/ TextReader this$0;

    TextReader$5(final TextReader this$0) {
        this.this$0 = this$0;
    }

    public void onClick(final View view) {
        // Tapping this view adds the current book to the bookshelf.
        this.this$0.DoAddtoBookshelf();
    }
}
