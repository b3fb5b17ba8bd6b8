/*
 * Offers paths for ranking and board-detail book lists and one static paging offset shared by
 * every caller; Reset returns that offset to zero.
 */
package com.ixlara.book.bookstore;

public class CmccBookstore$MGetGeneralBookListParam {
	public static final String KRequestUrlRankingBooks="/client_books/get_ranking?";
	public static final String KRequestUrlBoardBooks="/books/get_album_detail?";
		
	public static int iBeginOffset=0;
	
	public static void Reset()
	{
		iBeginOffset=0;
	}
}
