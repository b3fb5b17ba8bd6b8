package com.ixlara.book.adapter;

import com.ixlara.book.R;

import java.util.ArrayList;
import java.util.List;

/** One book per row (navi_book_item), filled by the DataHolderView's row holders. */
public class SimpleBookNaviAdapter extends CommonAdapter {

    public SimpleBookNaviAdapter(DataHolderView aHolder) {
        super(aHolder, R.layout.navi_book_item);
    }

    /**
     * The rows for the books: a new list, since the screens keep adding pages to the one they
     * pass; row i is book i, which the screens' item clicks rely on.
     */
    public static List MakeSuitableListData(List aBooks) {
        return new ArrayList(aBooks);
    }
}
