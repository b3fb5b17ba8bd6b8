/*
 * Shared paging offset for author book lists, reset on refresh and advanced by replies.
 */
package com.ixlara.book.bookstore;

public class YdxBookstore$MGetBooksByAuthorParam_v2{
	public static int iBeginOffset = 0;
}
