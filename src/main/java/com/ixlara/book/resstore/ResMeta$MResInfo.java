package com.ixlara.book.resstore;

/** A font or theme offered by the resource store. iState: 0 can download, STATE_DOWNLOAD downloading, 2 installed. */
public class ResMeta$MResInfo {
    public static final int STATE_DOWNLOAD = 1;

    public int iId;
    public int iType;
    public int iDownCount;
    public int iThemeColor;
    public int iState;
    public long iSize;
    public boolean iIsXhdpi;
    public String iName;
    public String iDownUrl;
    public String iOutDownUrl;
    public String iAuthor;
    public String iThumb;
    public String iThumbWeb;
    public String iCreateTime;
}
