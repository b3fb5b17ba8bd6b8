package com.ixlara.book.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One shelf. iItems holds a Map&lt;String,Object&gt; per book ("bookid", "onlinetype",
 * "file_type_raw", "havenew", ...). The online shelf has the id Integer.MAX_VALUE.
 */
public class Config$BookshelfItem {
    public int iId;
    public String iName;
    public List iItems = new ArrayList();
}
