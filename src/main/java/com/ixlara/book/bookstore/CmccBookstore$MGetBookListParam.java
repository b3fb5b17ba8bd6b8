/*
 * Pairs the recommendation request path with a general paging offset and an array of four more
 * offsets, all starting at zero.
 */
package com.ixlara.book.bookstore;

public class CmccBookstore$MGetBookListParam {
	static final String KRequestUrl = "/client_books/get_rec?";
	
	public int iGeneralBeginOffset;
	public int iBeginOffset[]=new int[4];
}
