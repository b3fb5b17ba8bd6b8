/*
 * Holds the navigation-detail request path and a static paging offset starting at zero.
 */
package com.ixlara.book.bookstore;

public class YdxBookstore$MGetNavBookListParam{
	public static final String KRequestUrl = "/publish_books/get_choice_navigation_detail?";
	public static int iBeginOffset=0;
}
