/*
 * Carries the background flag and requested page from GetCharpterList through the HTTP client to
 * its parser.
 */
package com.ixlara.book.bookstore;

class YdxBookstore$MRequestCharpterListExtData{
	boolean iBackground;
	int iPageId;
	YdxBookstore$MRequestCharpterListExtData(boolean aBackground, int aPageId){
		iBackground = aBackground;
		iPageId = aPageId;
	}
}
