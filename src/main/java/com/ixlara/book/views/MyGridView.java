package com.ixlara.book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The reader's menu grids. They do not scroll: the grid is as tall as all its rows, so cell i is
 * child i (the reader looks up the last cell as getChildAt(getLastVisiblePosition())).
 */
public class MyGridView extends GridView {
    /** The column count asked for, kept for before the first layout (no initializer: the XML
     * attribute is set from the super constructor). */
    private int iColumns;

    public MyGridView(Context aContext) {
        super(aContext);
    }

    public MyGridView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    @Override
    public void setNumColumns(int aNumColumns) {
        iColumns = aNumColumns;
        super.setNumColumns(aNumColumns);
    }

    /** Cells in one row. */
    public int GetColumnCount() {
        int laidOut = getNumColumns();
        return laidOut > 0 ? laidOut : iColumns;
    }

    @Override
    protected void onMeasure(int aWidthSpec, int aHeightSpec) {
        super.onMeasure(aWidthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
