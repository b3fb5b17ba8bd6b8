/*
 * Holds one gallery image record: its type, name, image URL, tag, words and ids.
 */
package com.ixlara.book.meta;

public class ClassMeta$MGalleryImageData{
	public int iRecType;
	public String iRecName;
	public Object iImgUrl;
	public Object iTag;
	public String iRecWords;
	/**
	 * This field is static, so a single value is shared by all instances.
	 */
	public static int iDefResId=0;
	/**
	 * Starts at 1, while iSubType starts at 0. The constructor changes neither.
	 */
	public int iBookStore=1;
	public int iSubType=0;
	public long iOrgId;
	
	public ClassMeta$MGalleryImageData(int aType, String aName, Object aImgUrl, Object aTag){
		iRecType=aType;
		iRecName=aName;
		iImgUrl=aImgUrl;
		iTag=aTag;
	}
}
