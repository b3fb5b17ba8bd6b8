/*
 * Holds a request path string and an untyped per-instance map for offsets.
 */
package com.ixlara.book.bookstore;

import java.util.HashMap;
import java.util.Map;

public class YdxBookstore$MGetHotBookListParam{
	static final String KRequestUrl = "/publish_books/get_rec?";
	public Map iBeginOffsetMap = new HashMap();
}
