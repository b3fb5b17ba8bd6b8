/*
 * Shared search paging offset; SearchBookList resets it and ParseSearchBookListData advances it.
 */
package com.ixlara.book.bookstore;

public class YdxBookstore$MSearchBookList{
	public static int iBeginOffset = 0;
}
