/*
 * Holds one search hit: its position and offset, the matched text, the begin and end positions,
 * the percent, and the prefix and suffix flags.
 */
package com.ixlara.book.read;

public class ReadParam$BookSearchResult{
	public int iPos;
	public int iOffset;
	public String iResultStr;
	public int iBeginPos;
	public int iEndPos;
	public double iPercent;
	public boolean iPrefix;
	public boolean iSuffix;
	/**
	 * Stores each of the eight arguments as given, with no checks.
	 */
	public ReadParam$BookSearchResult(int aPos, int aOffset, String aResultStr,
			int aBeginPos, int aEndPos, double aPercent, boolean aPrefix, boolean aSuffix){
		iPos=aPos;
		iOffset=aOffset;
		iResultStr=aResultStr;
		iBeginPos=aBeginPos;
		iEndPos=aEndPos;
		iPercent=aPercent;
		iPrefix=aPrefix;
		iSuffix=aSuffix;
	}
}
