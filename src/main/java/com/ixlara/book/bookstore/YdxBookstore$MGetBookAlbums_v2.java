/*
 * Shared paging offset for album requests, reset on refresh and advanced by replies.
 */
package com.ixlara.book.bookstore;

public class YdxBookstore$MGetBookAlbums_v2{
	public static int iBeginOffset = 0;
}
