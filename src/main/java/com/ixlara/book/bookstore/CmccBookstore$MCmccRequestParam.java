/*
 * Gathers relative request paths as constants for registering, logging out, searching, listing
 * chapters, fetching book details and charging. All carry the same vt=9 query; only the
 * chapter-list and charge paths are public.
 */
package com.ixlara.book.bookstore;

public class CmccBookstore$MCmccRequestParam {		
	/******credential接口**************/
	//wap开户接口
	static final String KRequestUrlRegister= "/sso/p/registerdata.jsp?vt=9";
	
	//退出登录接口
	static final String KRequestUrlLogout = "/r/p/LogOutInterface.jsp?vt=9";;
	
	/******wap接口**************/
	//搜索接口
	static final String KRequestUrlSearch = "/r/p/SearchInterface.jsp?vt=9";
	
	//获取目录列表接口
	public static final String KRequestUrlCharpterList = "/r/p/catalogdata.jsp?vt=9";
	
	//获取书籍详情
	static final String KRequestUrlBookDetail = "/r/p/viewdata.jsp?vt=9";
	
	//获取订购计费接口
	public static final String KRequestUrlCharge = "/r/p/BuyTicketInterface.jsp?vt=9";		
}
