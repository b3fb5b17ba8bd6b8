/*
 * Keeps the recommendation request path and an empty per-instance map of paging offsets keyed by
 * integer; the raw Map type means values read back need a cast.
 */
package com.ixlara.book.bookstore;

import java.util.HashMap;
import java.util.Map;

public class CmccBookstore$MGetFreeBookListParam {
	static final String KRequestUrl = "/client_books/get_rec?";
	
	public Map iBeginOffsetMap;
	
	public CmccBookstore$MGetFreeBookListParam()
	{
		iBeginOffsetMap=new HashMap<Integer,Integer>();
	}
}
