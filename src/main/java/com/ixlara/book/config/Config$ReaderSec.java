/*
 * Holds every reader setting as a static field and moves those fields to and from two
 * SharedPreferences files: rd_ keys and the theme-style JSON go to the file GetSecPrefs opens,
 * srdpref_ keys to Config's main file. Load reads each key, using the field's current value as the
 * default, then rebuilds the theme-style list from JSON and picks iCurrThemeStyle from
 * iThemeStyleType. Save writes the same keys back and commits both files. DefaultThemeStyles,
 * ThemeStylesToJson and ParseThemeStyles build the style list, turn it into a JSONArray and turn
 * that array back into a list.
 */
package com.ixlara.book.config;

import android.content.SharedPreferences;

import com.ixlara.book.config.ConstantValues.READER_SEC_KEYS;
import com.ixlara.book.config.ConstantValues.STATIC_READER_SEC_KEYS;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The reader's settings. The rd_ keys live in the preference file named "readerSec", the srdpref_
 * keys in Config's preference file. Load() reads them (a missing key keeps the value in memory, so
 * the initial values below are the defaults) and Save() writes them.
 */
public class Config$ReaderSec {
    /**
     * Most day settings below have a night twin (brightness, image background, colors, image
     * path); iNightmode itself is saved under rd_nightmode in the readerSec file.
     */
    public static boolean iNightmode = false;
    public static boolean iAutoBrightness = true;
    /** Screen brightness in percent, 1..100. */
    public static int iBrightness = 50;
    /**
     * Kept apart from iBrightness and saved under its own rd_nightbrightness2 key.
     */
    public static int iNightBrightness = 30;

    /**
     * Read mode and gesture type are saved in Config's main file (srdpref_ keys), while the page
     * animation type is saved in the readerSec file.
     */
    public static int iReadMode = ConstantValues.KReadmodeFlipPage;
    public static int iGestureType = ConstantValues.KGestureFlipBook;
    public static int iPageAnimType = ConstantValues.KPageAninTranslation;
    /** 1-based. */
    public static int iMovePageAction = 1;
    /** 2 is the page-turn delay mode. */
    public static int iAutoReadType = 1;
    /** 0-based. */
    public static int iRotationOrientation = 0;
    /** Minutes without input before the reader quits. */
    public static int iIdleExitMode = 10;

    /**
     * An int, not a boolean, so Load and Save use getInt and putInt for it.
     */
    public static int iFontunderline = 0;
    public static boolean iFontShadow = false;

    /**
     * These four flags and iRemoveErrBreak are all saved in Config's main file, not in readerSec.
     */
    public static boolean iReserveLine = false;
    public static boolean iPrgInded = true;
    public static boolean iCharpterNewBegin = true;
    public static boolean iFilterSpLine = true;
    /** Default of a newly opened book's "remove wrong line breaks" state. */
    public static boolean iRemoveErrBreak = false;

    /** Text layout, in dp (iParaSpaceRate in tenths of the line spacing, iFontScaleX in percent). */
    public static int iFontHeight = 20;
    /**
     * Every layout value from here to iFontScaleX is saved with its own rd_ key in the readerSec
     * file.
     */
    public static int iReadInfoFontHeight = 12;
    public static int iLineHeight = 8;
    public static int iParaSpaceRate = 10;
    public static int iCharDistance = 0;
    public static int iHorizontalMargin = 14;
    public static int iPageTopMargin = 6;
    public static int iPageBottomMargin = 6;
    public static int iFontScaleX = 100;

    /** Reading-info bars: shown or not, and what each slot shows (ConstantValues.KReadinfo*). */
    public static boolean iTopReadInfo = true;
    /**
     * Both read-info flags and iReadInfoConfig are saved in Config's main file.
     */
    public static boolean iBottomReadInfo = true;
    /** One digit per slot: top left, top right, bottom left, bottom middle, bottom right. */
    public static String iReadInfoConfig = "01234";

    /**
     * Image-background flags and paths are saved in the readerSec file; until Load finds a saved
     * value, the colors come from the first system theme (index 0) and the night theme (index
     * KSysThemeNight).
     */
    public static boolean iUseImgBg = false;
    public static boolean iNightUseImgBg = false;
    /**
     * Reading these arrays here means Config is initialized before this class's own static fields
     * are set.
     */
    public static int iBgColor = Config.KSysThemeBgColors[0];
    public static int iNightBgColor = Config.KSysThemeBgColors[Config.KSysThemeNight];
    public static int iTextColor = Config.KSysThemeTextColors[0];
    public static int iNightTextColor = Config.KSysThemeTextColors[Config.KSysThemeNight];
    /**
     * Saved with putString, so a path stays "" until the user sets one and Save runs.
     */
    public static String iReadBgImgPath = "";
    public static String iNightReadBgImgPath = "";

    /** Config$ThemeStyleItem list; stored as JSON under KKeyThemeStyles. */
    public static List iThemeStyleItems = DefaultThemeStyles();
    /**
     * Matched against each style's iType by Load; 0 matches the first default style.
     */
    public static int iThemeStyleType = 0;
    /** The item of iThemeStyleItems whose iType is iThemeStyleType. */
    public static Config$ThemeStyleItem iCurrThemeStyle = (Config$ThemeStyleItem) iThemeStyleItems.get(0);

    /**
     * A plain string key, unlike the enum-named keys; Load and Save must both use it so the JSON
     * survives a round trip.
     */
    static final String KKeyThemeStyles = "rd_themestyleitems";

    // reader panels, menu bars and auto-read
    public static boolean iPageEdgeOn = false;
    /** The screen turns with the device (else iRotationOrientation holds it). */
    public static boolean iGravity = false;
    /**
     * Saved in Config's main file, like the other panel and auto-read values in this group.
     */
    public static boolean iKeepScreenOn = false;
    /** Auto-read speed level (types 0 and 1) or seconds between page turns (type 2). */
    public static int iAutoReadDelay = 5;
    /**
     * Saved under the key srdpref_layoutpanelastindex, spelled as it stands; Load and Save both
     * use that enum name.
     */
    public static int iLayoutPanelLastIndex = 0;
    public static boolean iFontBold = false;
    public static boolean iFontItalic = false;
    /** Path of the reading font (Config.GetReadTtfs), "" for the system font. */
    public static String iFontName = "";
    /** Menu bar item ids (TextReader.KMenu_*): the top bar's, ';', the bottom bar's. */
    public static String iDragMenu = "1,2,11;3,4,6,7,8,9,10,5";
    /**
     * Like KKeyThemeStyles, a literal key rather than a READER_SEC_KEYS name.
     */
    static final String KKeyDragMenu = "rd_dragmenu";

    /**
     * Load and Save both open the readerSec file through this method, so they always read and
     * write the same file.
     */
    static SharedPreferences GetSecPrefs() {
        return Config.GetPrefs(READER_SEC_KEYS.readerSec.name());
    }

    public static void Load() {
        SharedPreferences rd = GetSecPrefs();
        SharedPreferences st = Config.GetPrefs(Config.KPrefsName);
        // Each getter's default is the field's current value, so a key that was never saved leaves
        // the field unchanged, and calling Load twice gives the same result.
        iNightmode = rd.getBoolean(READER_SEC_KEYS.rd_nightmode.name(), iNightmode);
        iAutoBrightness = rd.getBoolean(READER_SEC_KEYS.rd_autobrightness.name(), iAutoBrightness);
        iBrightness = rd.getInt(READER_SEC_KEYS.rd_brightness2.name(), iBrightness);
        iNightBrightness = rd.getInt(READER_SEC_KEYS.rd_nightbrightness2.name(), iNightBrightness);
        iPageAnimType = rd.getInt(READER_SEC_KEYS.rd_pageanim.name(), iPageAnimType);
        iFontunderline = rd.getInt(READER_SEC_KEYS.rd_fontunderline.name(), iFontunderline);
        iFontShadow = rd.getBoolean(READER_SEC_KEYS.rd_fontshadow.name(), iFontShadow);
        iUseImgBg = rd.getBoolean(READER_SEC_KEYS.rd_useimgbg.name(), iUseImgBg);
        iNightUseImgBg = rd.getBoolean(READER_SEC_KEYS.rd_nightuseimgbg.name(), iNightUseImgBg);
        iBgColor = rd.getInt(READER_SEC_KEYS.rd_bgcolor.name(), iBgColor);
        iNightBgColor = rd.getInt(READER_SEC_KEYS.rd_nightbgcolor.name(), iNightBgColor);
        iTextColor = rd.getInt(READER_SEC_KEYS.rd_textcolor.name(), iTextColor);
        iNightTextColor = rd.getInt(READER_SEC_KEYS.rd_nighttextcolor.name(), iNightTextColor);
        iReadBgImgPath = rd.getString(READER_SEC_KEYS.rd_readbgimg.name(), iReadBgImgPath);
        iNightReadBgImgPath = rd.getString(READER_SEC_KEYS.rd_nightreadbgimg.name(), iNightReadBgImgPath);
        iThemeStyleType = rd.getInt(READER_SEC_KEYS.rd_themestyletype.name(), iThemeStyleType);
        iFontHeight = rd.getInt(READER_SEC_KEYS.rd_fontheight.name(), iFontHeight);
        iReadInfoFontHeight = rd.getInt(READER_SEC_KEYS.rd_readinfofontheight.name(), iReadInfoFontHeight);
        iLineHeight = rd.getInt(READER_SEC_KEYS.rd_lineheight.name(), iLineHeight);
        iParaSpaceRate = rd.getInt(READER_SEC_KEYS.rd_paraspacerate.name(), iParaSpaceRate);
        iCharDistance = rd.getInt(READER_SEC_KEYS.rd_chardistance.name(), iCharDistance);
        iHorizontalMargin = rd.getInt(READER_SEC_KEYS.rd_horizontalmargin.name(), iHorizontalMargin);
        iPageTopMargin = rd.getInt(READER_SEC_KEYS.rd_pagetopmargin.name(), iPageTopMargin);
        iPageBottomMargin = rd.getInt(READER_SEC_KEYS.rd_pagebottommargin.name(), iPageBottomMargin);
        iFontScaleX = rd.getInt(READER_SEC_KEYS.rd_fontscalex.name(), iFontScaleX);
        iFontBold = rd.getBoolean(READER_SEC_KEYS.rd_fontbold.name(), iFontBold);
        iFontItalic = rd.getBoolean(READER_SEC_KEYS.rd_fontitalic.name(), iFontItalic);
        iFontName = rd.getString(READER_SEC_KEYS.rd_fontname.name(), iFontName);
        iDragMenu = rd.getString(KKeyDragMenu, iDragMenu);

        // The second block reads Config's main file; every key here must match the one Save writes
        // in its st editor, or the value would reset to its default on every start.
        iReadMode = st.getInt(STATIC_READER_SEC_KEYS.srdpref_readmode2.name(), iReadMode);
        iGestureType = st.getInt(STATIC_READER_SEC_KEYS.srdpref_gesturetype.name(), iGestureType);
        iMovePageAction = st.getInt(STATIC_READER_SEC_KEYS.srdpref_movepageaction.name(), iMovePageAction);
        iAutoReadType = st.getInt(STATIC_READER_SEC_KEYS.srdpref_autoreadtype.name(), iAutoReadType);
        iRotationOrientation = st.getInt(STATIC_READER_SEC_KEYS.srdpref_rotationorientation.name(), iRotationOrientation);
        iIdleExitMode = st.getInt(STATIC_READER_SEC_KEYS.srdpref_idleexitmode2.name(), iIdleExitMode);
        iReserveLine = st.getBoolean(STATIC_READER_SEC_KEYS.srdpref_reserveline.name(), iReserveLine);
        iPrgInded = st.getBoolean(STATIC_READER_SEC_KEYS.srdpref_prginded.name(), iPrgInded);
        iCharpterNewBegin = st.getBoolean(STATIC_READER_SEC_KEYS.srdpref_charpternewbegin.name(), iCharpterNewBegin);
        iFilterSpLine = st.getBoolean(STATIC_READER_SEC_KEYS.srdpref_filterspline.name(), iFilterSpLine);
        iRemoveErrBreak = st.getBoolean(STATIC_READER_SEC_KEYS.srdpref_removeerrbreak_v2.name(), iRemoveErrBreak);
        iTopReadInfo = st.getBoolean(STATIC_READER_SEC_KEYS.srdpref_topreadinfo.name(), iTopReadInfo);
        iBottomReadInfo = st.getBoolean(STATIC_READER_SEC_KEYS.srdpref_bottomreadinfo.name(), iBottomReadInfo);
        iReadInfoConfig = st.getString(STATIC_READER_SEC_KEYS.srdpref_readinfoconfig.name(), iReadInfoConfig);
        iPageEdgeOn = st.getBoolean(STATIC_READER_SEC_KEYS.srdpref_pageedgeon.name(), iPageEdgeOn);
        iGravity = st.getBoolean(STATIC_READER_SEC_KEYS.srdpref_gravity.name(), iGravity);
        iKeepScreenOn = st.getBoolean(STATIC_READER_SEC_KEYS.srdpref_keepscreenon.name(), iKeepScreenOn);
        iAutoReadDelay = st.getInt(STATIC_READER_SEC_KEYS.srdpref_autoreaddelay.name(), iAutoReadDelay);
        iLayoutPanelLastIndex = st.getInt(STATIC_READER_SEC_KEYS.srdpref_layoutpanelastindex.name(), iLayoutPanelLastIndex);

        // A null default tells "never saved" apart from a stored string; when nothing is stored,
        // the list stays as it is (the three defaults on a first run).
        String styles = rd.getString(KKeyThemeStyles, null);
        if (styles != null) {
            try {
                // Any failure, such as bad JSON, a missing "type" or color, or a wrong value type,
                // throws, and the list falls back to the three defaults; the stored string stays
                // in the file until the next Save replaces it.
                iThemeStyleItems = ParseThemeStyles(new JSONArray(styles));
            } catch (Exception e) {
                iThemeStyleItems = DefaultThemeStyles();
            }
        }
        // Starts from the first style, so the list must hold at least one item here; if no style's
        // type matches iThemeStyleType, the first one stays current.
        iCurrThemeStyle = (Config$ThemeStyleItem) iThemeStyleItems.get(0);
        // The loop does not stop at the first match, so when two items share a type the later one
        // wins; with types 0,1,2 and iThemeStyleType 1 the second item is picked, and with type 5
        // the first stays.
        for (Object o : iThemeStyleItems) {
            if (((Config$ThemeStyleItem) o).iType == iThemeStyleType) {
                iCurrThemeStyle = (Config$ThemeStyleItem) o;
            }
        }
    }

    /** Returns true when both preference files were written. */
    public static boolean Save() {
        // The first editor gathers all readerSec values; nothing is written until commit at the
        // end.
        SharedPreferences.Editor rd = GetSecPrefs().edit();
        rd.putBoolean(READER_SEC_KEYS.rd_nightmode.name(), iNightmode);
        rd.putBoolean(READER_SEC_KEYS.rd_autobrightness.name(), iAutoBrightness);
        rd.putInt(READER_SEC_KEYS.rd_brightness2.name(), iBrightness);
        rd.putInt(READER_SEC_KEYS.rd_nightbrightness2.name(), iNightBrightness);
        rd.putInt(READER_SEC_KEYS.rd_pageanim.name(), iPageAnimType);
        rd.putInt(READER_SEC_KEYS.rd_fontunderline.name(), iFontunderline);
        rd.putBoolean(READER_SEC_KEYS.rd_fontshadow.name(), iFontShadow);
        rd.putBoolean(READER_SEC_KEYS.rd_useimgbg.name(), iUseImgBg);
        rd.putBoolean(READER_SEC_KEYS.rd_nightuseimgbg.name(), iNightUseImgBg);
        rd.putInt(READER_SEC_KEYS.rd_bgcolor.name(), iBgColor);
        rd.putInt(READER_SEC_KEYS.rd_nightbgcolor.name(), iNightBgColor);
        rd.putInt(READER_SEC_KEYS.rd_textcolor.name(), iTextColor);
        rd.putInt(READER_SEC_KEYS.rd_nighttextcolor.name(), iNightTextColor);
        rd.putString(READER_SEC_KEYS.rd_readbgimg.name(), iReadBgImgPath);
        rd.putString(READER_SEC_KEYS.rd_nightreadbgimg.name(), iNightReadBgImgPath);
        rd.putInt(READER_SEC_KEYS.rd_themestyletype.name(), iThemeStyleType);
        // The whole style list is stored as one JSON string; if ThemeStylesToJson stopped early,
        // only the styles built before that point are saved.
        rd.putString(KKeyThemeStyles, ThemeStylesToJson(iThemeStyleItems).toString());
        rd.putInt(READER_SEC_KEYS.rd_fontheight.name(), iFontHeight);
        rd.putInt(READER_SEC_KEYS.rd_readinfofontheight.name(), iReadInfoFontHeight);
        rd.putInt(READER_SEC_KEYS.rd_lineheight.name(), iLineHeight);
        rd.putInt(READER_SEC_KEYS.rd_paraspacerate.name(), iParaSpaceRate);
        rd.putInt(READER_SEC_KEYS.rd_chardistance.name(), iCharDistance);
        rd.putInt(READER_SEC_KEYS.rd_horizontalmargin.name(), iHorizontalMargin);
        rd.putInt(READER_SEC_KEYS.rd_pagetopmargin.name(), iPageTopMargin);
        rd.putInt(READER_SEC_KEYS.rd_pagebottommargin.name(), iPageBottomMargin);
        rd.putInt(READER_SEC_KEYS.rd_fontscalex.name(), iFontScaleX);
        rd.putBoolean(READER_SEC_KEYS.rd_fontbold.name(), iFontBold);
        rd.putBoolean(READER_SEC_KEYS.rd_fontitalic.name(), iFontItalic);
        rd.putString(READER_SEC_KEYS.rd_fontname.name(), iFontName);
        rd.putString(KKeyDragMenu, iDragMenu);

        // A second editor for Config's main file; its values are written only by the commit in the
        // return line.
        SharedPreferences.Editor st = Config.GetPrefs(Config.KPrefsName).edit();
        st.putInt(STATIC_READER_SEC_KEYS.srdpref_readmode2.name(), iReadMode);
        st.putInt(STATIC_READER_SEC_KEYS.srdpref_gesturetype.name(), iGestureType);
        st.putInt(STATIC_READER_SEC_KEYS.srdpref_movepageaction.name(), iMovePageAction);
        st.putInt(STATIC_READER_SEC_KEYS.srdpref_autoreadtype.name(), iAutoReadType);
        st.putInt(STATIC_READER_SEC_KEYS.srdpref_rotationorientation.name(), iRotationOrientation);
        st.putInt(STATIC_READER_SEC_KEYS.srdpref_idleexitmode2.name(), iIdleExitMode);
        st.putBoolean(STATIC_READER_SEC_KEYS.srdpref_reserveline.name(), iReserveLine);
        st.putBoolean(STATIC_READER_SEC_KEYS.srdpref_prginded.name(), iPrgInded);
        st.putBoolean(STATIC_READER_SEC_KEYS.srdpref_charpternewbegin.name(), iCharpterNewBegin);
        st.putBoolean(STATIC_READER_SEC_KEYS.srdpref_filterspline.name(), iFilterSpLine);
        st.putBoolean(STATIC_READER_SEC_KEYS.srdpref_removeerrbreak_v2.name(), iRemoveErrBreak);
        st.putBoolean(STATIC_READER_SEC_KEYS.srdpref_topreadinfo.name(), iTopReadInfo);
        st.putBoolean(STATIC_READER_SEC_KEYS.srdpref_bottomreadinfo.name(), iBottomReadInfo);
        st.putString(STATIC_READER_SEC_KEYS.srdpref_readinfoconfig.name(), iReadInfoConfig);
        st.putBoolean(STATIC_READER_SEC_KEYS.srdpref_pageedgeon.name(), iPageEdgeOn);
        st.putBoolean(STATIC_READER_SEC_KEYS.srdpref_gravity.name(), iGravity);
        st.putBoolean(STATIC_READER_SEC_KEYS.srdpref_keepscreenon.name(), iKeepScreenOn);
        st.putInt(STATIC_READER_SEC_KEYS.srdpref_autoreaddelay.name(), iAutoReadDelay);
        st.putInt(STATIC_READER_SEC_KEYS.srdpref_layoutpanelastindex.name(), iLayoutPanelLastIndex);
        // The non-short-circuit & makes both commits run even when the first fails, and the result
        // is true only when both succeed; commit writes synchronously on the calling thread.
        return rd.commit() & st.commit();
    }

    /** Three styles, each on its own system day background, all on the night background. */
    static List DefaultThemeStyles() {
        // Builds three styles with iType 0, 1 and 2, so each type equals its index into Config's
        // system-theme arrays.
        List list = new ArrayList();
        for (int i = 0; i < 3; i++) {
            Config$ThemeStyleItem item = new Config$ThemeStyleItem();
            item.iType = i;
            // The day background is stored as the theme's name from KSysThemeNames, not as an
            // image path.
            item.iReadBg = Config.KSysThemeNames[i];
            item.iBgColor = Config.KSysThemeBgColors[i];
            item.iTextColor = Config.KSysThemeTextColors[i];
            // Every default style shares the same night name and colors, taken from index
            // KSysThemeNight.
            item.iNightReadBg = Config.KSysThemeNames[Config.KSysThemeNight];
            item.iNightBgColor = Config.KSysThemeBgColors[Config.KSysThemeNight];
            item.iNightTextColor = Config.KSysThemeTextColors[Config.KSysThemeNight];
            list.add(item);
        }
        return list;
    }

    /**
     * Writes one JSON object per style, using the same keys ParseThemeStyles reads; any exception,
     * such as a list entry that is not a Config$ThemeStyleItem, ends the loop and returns the
     * objects built so far.
     */
    static JSONArray ThemeStylesToJson(List aItems) {
        JSONArray arr = new JSONArray();
        try {
            for (Object o : aItems) {
                Config$ThemeStyleItem item = (Config$ThemeStyleItem) o;
                JSONObject j = new JSONObject();
                j.put("type", item.iType);
                // org.json drops a key whose value is null, so a null string field is left out
                // here and read back as "" through optString.
                j.put("readbg", item.iReadBg);
                j.put("nightreadbg", item.iNightReadBg);
                j.put("useimgbg", item.iUseImgbg);
                j.put("nightuseimgbg", item.iNightUseImgbg);
                j.put("imgbgpath", item.iImgbgPath);
                j.put("nightimgbgpath", item.iNightImgbgPath);
                j.put("bgcolor", item.iBgColor);
                j.put("nightbgcolor", item.iNightBgColor);
                j.put("textcolor", item.iTextColor);
                j.put("nighttextcolor", item.iNightTextColor);
                arr.put(j);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return arr;
    }

    /**
     * Required fields (type, both image flags, all four colors) are read with getInt or
     * getBoolean, which throw when a field is missing; the string fields are optional and default
     * to "". The exception is passed to Load, which falls back to the default styles.
     */
    static List ParseThemeStyles(JSONArray aArr) throws Exception {
        List list = new ArrayList();
        // Keeps the array's order; a two-object array gives two items in the same order, and an
        // empty array gives an empty list.
        for (int i = 0; i < aArr.length(); i++) {
            JSONObject j = aArr.getJSONObject(i);
            Config$ThemeStyleItem item = new Config$ThemeStyleItem();
            item.iType = j.getInt("type");
            item.iReadBg = j.optString("readbg", "");
            item.iNightReadBg = j.optString("nightreadbg", "");
            item.iUseImgbg = j.getBoolean("useimgbg");
            item.iNightUseImgbg = j.getBoolean("nightuseimgbg");
            item.iImgbgPath = j.optString("imgbgpath", "");
            item.iNightImgbgPath = j.optString("nightimgbgpath", "");
            item.iBgColor = j.getInt("bgcolor");
            item.iNightBgColor = j.getInt("nightbgcolor");
            item.iTextColor = j.getInt("textcolor");
            item.iNightTextColor = j.getInt("nighttextcolor");
            list.add(item);
        }
        return list;
    }
}
