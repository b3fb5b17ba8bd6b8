/*
 * The recommendation path plus one static offset shared by all callers, starting at zero, with no
 * reset method.
 */
package com.ixlara.book.bookstore;

public class CmccBookstore$MGetPrivilegeBookListParam {
	public static final String KRequestUrl="/client_books/get_rec?";
	
	public static int iBeginOffset=0;
}
