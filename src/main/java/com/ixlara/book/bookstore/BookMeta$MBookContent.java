package com.ixlara.book.bookstore;

/** A chapter entry; iCharpterNum is its 0-based position in the book, iPrice is "" when nothing is shown. */
public class BookMeta$MBookContent {
    public int iCharpterNum;
    public int iCharpterId;
    public String iName;
    public String iUrl;
    public String iPrice = "";
    public String iParentName;
}
