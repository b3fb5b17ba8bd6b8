package com.ixlara.book.bookstore;

import java.util.List;

/** Book data of the stores; the types written with '$' are top-level files beside this one. */
public class BookMeta {

    /** A category, or a group of categories in iSubCategoryList; iType selects its title style. */
    public static class MCategoryInfo {
        public String iName;
        public int iType;
        public int iCid;
        public List iSubCategoryList;
    }

    /** A book's detail with its chapter list (BookMeta$MBookContent items), when loaded. */
    public static class MCmccBookDetailInfo extends BookMeta$MBookSimpleInfo {
        public List iContentList;
    }
}
