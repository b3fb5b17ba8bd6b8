/*
 * Static paging offset, with Reset setting it back to zero.
 */
package com.ixlara.book.bookstore;

public class YdxBookstore$MGetGeneralBookListParam{
	public static int iBeginOffset = 0;
	public static void Reset(){iBeginOffset = 0;}
}
