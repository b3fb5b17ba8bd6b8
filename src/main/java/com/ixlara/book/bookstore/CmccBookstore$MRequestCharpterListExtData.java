/*
 * Carries the extra data for a chapter-list request: the owning CmccBookstore, whether the request
 * runs in the background, and the page id. The constructor sets all three, and only the bookstore
 * reference is final.
 */
package com.ixlara.book.bookstore;

class CmccBookstore$MRequestCharpterListExtData
{
	final CmccBookstore bookstore;
		
	//是否后台请求。
	boolean iBackground;
	
	//请求页码。
	int iPageId;
		
	CmccBookstore$MRequestCharpterListExtData(CmccBookstore aSource,boolean aIsBackgroud,int aPageId){
		bookstore=aSource;
		iBackground=aIsBackgroud;
		iPageId=aPageId;
	}
}
