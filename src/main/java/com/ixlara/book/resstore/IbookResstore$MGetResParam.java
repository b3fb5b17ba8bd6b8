/*
 * Holds the relative query path and a page index for one resource type.
 */
package com.ixlara.book.resstore;

public class IbookResstore$MGetResParam{
	static final String KRequestUrl="/appres/queryResList.json";
	/**
	 * Starts at 0, and IbookResstore advances it after each non-empty page.
	 */
	public int iPageIndex=0;
}
