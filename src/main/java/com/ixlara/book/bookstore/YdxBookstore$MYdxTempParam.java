/*
 * Static holder for the last chapter-detail request, plus the order and recharge details parsed
 * from a chapter reply that needs purchase.
 */
package com.ixlara.book.bookstore;

public class YdxBookstore$MYdxTempParam{
	public static String GOrderChapterUrl="";
	public static String GRechargeUrl="";
	public static long GLastOrderBookId;
	public static int GLastOrderCharpterId;
	public static String GLastOrderCharpterName="";
	public static String GOrderBtn1="", GOrderBtn2="", GOrderMsg="", GRechargeTip="";
	public static double GOrderPrice=0;
}
