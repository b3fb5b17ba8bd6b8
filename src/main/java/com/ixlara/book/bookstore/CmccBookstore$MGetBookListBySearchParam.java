/*
 * Integer codes choosing whether a search matches book name (1), author (2) or keyword (3).
 */
package com.ixlara.book.bookstore;

public class CmccBookstore$MGetBookListBySearchParam {
	public static final int KSearchByBookName=1;						//按照书名搜索书籍
	public static final int KSearchByBookAuthor=2;						//按照作者搜索书籍
	public static final int KSearchByBookKeyword=3;						//按照关键字搜索书籍
}
