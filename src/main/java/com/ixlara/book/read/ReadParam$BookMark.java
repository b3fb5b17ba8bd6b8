/*
 * Holds a reading position, such as a bookmark, together with the book, encoding and content
 * settings that go with it.
 */
package com.ixlara.book.read;

public class ReadParam$BookMark{
	public long iId;
	public long iBookId;
	public String iName;
	public int iPos;
	public int iOffset;
	public double iPercent;
	public String iCharpterName;
	public String iTimeStr;
	public int iTargetEncode;
	public int iContentPattern;
	public boolean iRemoveErrBreak;
	public long iFileSize;
	
	public ReadParam$BookMark(){
		// Delegates to the full constructor with a null name, zero position and offset, and a
		// percent of 0.0.
		this(null, 0, 0, 0.0);
	}
	public ReadParam$BookMark(String aName, int aPos, int aOffset, double aPercent){
		iName=aName;
		iPos=aPos;
		iOffset=aOffset;
		iPercent=aPercent;
		iContentPattern=0;
		iTargetEncode=0;
		iRemoveErrBreak=false;
		// Both ids start at -1, and the file size, encoding and pattern start at 0.
		iBookId=-1;
		iId= -1;
		iFileSize=0;
	}
	/**
	 * Copies all twelve fields from aBm into this object. The string fields end up shared by
	 * reference. A null aBm throws NullPointerException on the first read.
	 */
	public void Clone(ReadParam$BookMark aBm){
		iId=aBm.iId;
		iBookId=aBm.iBookId;
		iName=aBm.iName;
		iPos=aBm.iPos;
		iOffset=aBm.iOffset;
		iPercent=aBm.iPercent;
		iTargetEncode=aBm.iTargetEncode;
		iCharpterName=aBm.iCharpterName;
		iTimeStr=aBm.iTimeStr;
		iContentPattern=aBm.iContentPattern;
		iRemoveErrBreak=aBm.iRemoveErrBreak;
		iFileSize=aBm.iFileSize;
	}
}
