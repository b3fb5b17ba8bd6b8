package com.ixlara.book.activityComm;

import com.ixlara.book.bookstore.YdxBookstore;

/**
 * The Ydx store's book list for "bookorgtype" 3: the books of "booktypename", an author
 * (RecommendForMe, the book page) or a tag (Cmcc_BsHotbooks). The author's books are asked first;
 * a name that no author has is searched as a keyword.
 */
public class Ydx_BsGeneralBooksList extends Cmcc_BsGeneralBooksList {
    /** The name turned out to be no author's: the list is the keyword search's. */
    private boolean iByKeyword;

    @Override
    protected void RequestPage(boolean aFirst) {
        if (iByKeyword)
            super.RequestPage(aFirst);
        else
            YdxBookstore.GetInstance().GetBooksByAuthor_v2(iTypeName, aFirst, this);
    }

    @Override
    public boolean OnNewDataArrived(int aType, int aErr, Object aData, Object... aExtras) {
        if (aType == YdxBookstore.KRequestId_GetBooksByAuthor_v2 && aErr == Integer.MIN_VALUE && iItems.isEmpty()) {
            iByKeyword = true;
            LoadPage(true);
            return true;
        }
        return super.OnNewDataArrived(aType, aErr, aData, aExtras);
    }
}
