package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The reader's go-to-percent entry; its users need only what an EditText does. */
public class MyEditText extends EditText {
    public MyEditText(Context aContext) {
        super(aContext);
    }

    public MyEditText(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }
}
