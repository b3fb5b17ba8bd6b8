/*
 * Holds the board-list request path and a per-instance paging offset starting at zero.
 */
package com.ixlara.book.bookstore;

public class CmccBookstore$MGetBoardListParam {
	public int iBeginOffset;
	
	public static final String KRequestUrl = "/books/get_album?";
	
	public CmccBookstore$MGetBoardListParam()
	{
		iBeginOffset=0;
	}
}
