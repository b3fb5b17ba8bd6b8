package com.ixlara.book.bookstore;

/** A book as the store lists show it. iBookStore: 1 CMCC, 3 Ydx/publish. */
public class BookMeta$MBookSimpleInfo {
    public long iId;
    public long iOrgId;
    public int iBookStore;
    public String iName;
    public String iAuthor;
    public String iBigCover;
    public String iThumb;
    public String iIntro;
    public String iStatus = "";
    public long iClick;
    public String iCategory;
    public String iWordCount;
    public String iSubName;
    public int iCharpterCount;
}
