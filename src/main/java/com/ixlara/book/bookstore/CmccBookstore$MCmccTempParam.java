/*
 * Static slots, one shared copy for the whole process, hold the latest register, login, charge and
 * order JSON parameters, which start null, and the last ordered chapter's name and URL, which
 * start empty.
 */
package com.ixlara.book.bookstore;

import org.json.JSONObject;

public class CmccBookstore$MCmccTempParam {
	//wap注册开户接口参数
	public static JSONObject GRegisterParam=null;
	
	//wap登录接口参数
	public static JSONObject GLoginParam=null;
	
	//订购计费接口参数
	public static JSONObject GChargeFeeParam=null;
	
	//订购接口参数
	public static JSONObject GOrderParam=null;
	
	//记录最后一次订购的章节
	public static String GLastOrderCharpterName="";
	public static String GLastOrderCharpterUrl="";
}
