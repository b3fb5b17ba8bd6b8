package com.ixlara.book.bookstore;

import java.util.ArrayList;
import java.util.List;

/** A navigation entry of a store list with its books (BookMeta$MBookSimpleInfo), cached as they load. */
public class BookMeta$MCmccNaviItemInfo {
    public int iId;
    public String iName;
    public String iRecMsg;
    public List iBookList = new ArrayList();
}
