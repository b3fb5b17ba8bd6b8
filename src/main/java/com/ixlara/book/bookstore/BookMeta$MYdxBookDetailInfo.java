package com.ixlara.book.bookstore;

import java.util.List;

/** A Ydx book's detail; in iSameReadlist item 0 is a header row (view type 0), the rest books. */
public class BookMeta$MYdxBookDetailInfo extends BookMeta.MCmccBookDetailInfo {
    public String iSource;
    public String iEncryptKey;
    public String iFormat;
    public String iPrice;
    public String iOrderUrl;
    public String iDownUrl;
    public List iSameReadlist;

    private int iViewType = 1;
    private boolean iClickable = true;

    public void setViewType(int aViewType) {
        iViewType = aViewType;
    }

    public int getViewType() {
        return iViewType;
    }

    public void setClickable(boolean aClickable) {
        iClickable = aClickable;
    }

    public boolean isClickable() {
        return iClickable;
    }
}
