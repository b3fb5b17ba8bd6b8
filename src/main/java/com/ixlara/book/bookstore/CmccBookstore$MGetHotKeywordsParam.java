/*
 * Holds the hot-keyword request path and two static paging offsets shared process-wide; Reset
 * zeroes both.
 */
package com.ixlara.book.bookstore;

public class CmccBookstore$MGetHotKeywordsParam {
	public static final String KRequestUrl="/client_books/hot_keyword?";
	
	public static int iBeginOffset[]=new int[2];
	
	public static void Reset()
	{
		iBeginOffset[0]=0;
		iBeginOffset[1]=0;
	}
}
