package com.ixlara.book.config;

/**
 * One theme style column of the reader: the day and night background it uses. iReadBg and
 * iNightReadBg are names from Config.GetReadThemes().
 */
public class Config$ThemeStyleItem {
    public int iType;
    public String iReadBg = "";
    public String iNightReadBg = "";
    public boolean iUseImgbg;
    public boolean iNightUseImgbg;
    public String iImgbgPath = "";
    public String iNightImgbgPath = "";
    public int iBgColor;
    public int iNightBgColor;
    public int iTextColor;
    public int iNightTextColor;
}
