package com.ixlara.book.bookstore;

/** An album (book list) with its tags and book count. */
public class BookMeta$MCmccBoardInfo {
    public int iId;
    public String iName;
    public String iRecMsg;
    public String iTag;
    public int iCount;
    public String iThumb;
}
