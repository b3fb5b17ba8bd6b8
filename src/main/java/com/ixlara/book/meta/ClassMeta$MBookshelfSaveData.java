/*
 * Holds the values used when saving a bookshelf entry. The constructor sets the shelf id to -1 and
 * the online type to 0.
 */
package com.ixlara.book.meta;

public class ClassMeta$MBookshelfSaveData{
	public int iBookshelfId;
	public String iFileName;
	public int iFileFormatType;
	public int iCurrentChapter;
	public double iPercent;
	public boolean iFromOpened;
	public int iOnlineType;
	public String iMapSize;
	public boolean iForceSave;
	public boolean iQuitSave;
	
	/**
	 * Every field not set here keeps the Java default: null for strings, 0 for numbers and false
	 * for flags.
	 */
	public ClassMeta$MBookshelfSaveData(){
		iBookshelfId=-1;
		iOnlineType=0;
	}
}
