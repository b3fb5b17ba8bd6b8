/*
 * Keeps the recommendation request path and an empty per-instance map of paging offsets keyed by
 * integer; values read through the raw Map need a cast.
 */
package com.ixlara.book.bookstore;

import java.util.HashMap;
import java.util.Map;

public class CmccBookstore$MGetHotBookListParam {
	static final String KRequestUrl="/client_books/get_rec?";
	
	public Map iBeginOffsetMap;
	
	public CmccBookstore$MGetHotBookListParam()
	{
		iBeginOffsetMap=new HashMap<Integer,Integer>();
	}

}
