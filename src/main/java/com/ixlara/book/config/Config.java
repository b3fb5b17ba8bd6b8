/*
 * Stores app settings as typed values and JSON arrays in one private SharedPreferences file, and
 * reading bookmarks as rows of the BooksDatabase bookmark table. The Get and Put helpers fetch the
 * preferences afresh on each call and write with commit, so a value is on disk when the call
 * returns. Banners, fonts and custom themes are serialized as JSON strings under their keys, and
 * fonts and themes share PutNamedEntry, which replaces an entry of the same name. GetReadThemes
 * puts the fixed system backgrounds ahead of the saved custom ones, and DeleteCustomTheme relies
 * on that order to turn a list position into a custom-array index.
 */
package com.ixlara.book.config;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import com.ixlara.book.read.ReadParam$BookMark;
import com.ixlara.book.utils.PluginUtilImpl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * App settings. Preferences live in the SharedPreferences file KPrefsName, bookmarks in
 * BooksDatabase. The reader's own settings are in Config$ReaderSec.
 */
public class Config {
    static final String KPrefsName = "config";
    /** JSON array of the last banners (DataMeta.MRecBanner). */
    static final String KKeyRecBanners = "gloabrecbooks";
    /** JSON array of {"name","path"}. */
    static final String KKeyReadTtfs = "readttfs";
    /** JSON array of {"name","textcolor","usebgcolor","bgcolor","bgimage"}. */
    static final String KKeyCustomThemes = "customthemes";

    /** Built-in plain-colour backgrounds; GetReadThemes lists them first. */
    static final String[] KSysThemeNames = { "默认", "护眼", "羊皮纸", "夜间" };
    /**
     * The three arrays are parallel: entry i of the names, background colours and text colours
     * describes one system theme, so they must keep the same length and order.
     */
    static final int[] KSysThemeBgColors = { 0xfff6f1e7, 0xffcce8cf, 0xffe6d5b0, 0xff1e1e1e };
    static final int[] KSysThemeTextColors = { 0xff333333, 0xff2b3a2c, 0xff4a3b22, 0xff6e6e6e };
    /** Index of the night background in the arrays above. */
    static final int KSysThemeNight = 3;

    /**
     * Each accessor resolves the preferences through the application context on every call and
     * holds no cached instance.
     */
    static SharedPreferences GetPrefs(String aName) {
        return PluginUtilImpl.getInstance().getApplicationContext().getSharedPreferences(aName, Context.MODE_PRIVATE);
    }

    public static int GetInt(String aKey, int aDef) {
        return GetPrefs(KPrefsName).getInt(aKey, aDef);
    }

    public static void PutInt(String aKey, int aValue) {
        // commit writes synchronously; the Put helpers ignore its success result, while
        // PutNamedEntry and DeleteCustomTheme return it.
        GetPrefs(KPrefsName).edit().putInt(aKey, aValue).commit();
    }

    public static boolean GetBoolean(String aKey, boolean aDef) {
        return GetPrefs(KPrefsName).getBoolean(aKey, aDef);
    }

    public static void PutBoolean(String aKey, boolean aValue) {
        GetPrefs(KPrefsName).edit().putBoolean(aKey, aValue).commit();
    }

    public static String GetString(String aKey, String aDef) {
        return GetPrefs(KPrefsName).getString(aKey, aDef);
    }

    public static void PutString(String aKey, String aValue) {
        GetPrefs(KPrefsName).edit().putString(aKey, aValue).commit();
    }

    ///////////////// bookmarks /////////////////

    static BooksDatabase GetDb() {
        return BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext());
    }

    /**
     * Stores aMark for the book aUniqueId, stamped with the current time. On success aMark.iId and
     * aMark.iTimeStr are set and true is returned.
     */
    public static boolean AddBookmark(long aUniqueId, ReadParam$BookMark aMark) {
        // One timestamp serves as both the stored time column and, on success, the display string,
        // so the two always agree.
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("uniqueid", aUniqueId);
        v.put("bookid", aMark.iBookId);
        v.put("name", aMark.iName);
        v.put("chaptername", aMark.iCharpterName);
        v.put("pos", aMark.iPos);
        v.put("charoffset", aMark.iOffset);
        v.put("percent", aMark.iPercent);
        v.put("time", now);
        v.put("targetencode", aMark.iTargetEncode);
        v.put("contentpattern", aMark.iContentPattern);
        // The boolean is stored as 1 or 0 and read back with != 0 in getBookmarkData.
        v.put("removeerrbreak", aMark.iRemoveErrBreak ? 1 : 0);
        v.put("filesize", aMark.iFileSize);
        long id = GetDb().insert(BooksDatabase.KTableBookmarks, v);
        // A negative row id counts as a failed insert, and aMark is then returned with iId and
        // iTimeStr untouched.
        if (id < 0) {
            return false;
        }
        aMark.iId = id;
        aMark.iTimeStr = FormatTime(now);
        return true;
    }

    /** The book's bookmarks (ReadParam$BookMark), newest first; empty when it has none. */
    public static List getBookmarkData(long aUniqueId) {
        List list = new ArrayList();
        // id DESC fixes the order among bookmarks saved in the same millisecond, highest id first.
        BooksDatabase.CursorWrapper c = GetDb().query("SELECT id, bookid, name, chaptername, pos, charoffset, percent, time,"
                + " targetencode, contentpattern, removeerrbreak, filesize FROM " + BooksDatabase.KTableBookmarks
                + " WHERE uniqueid = ? ORDER BY time DESC, id DESC", new String[] { String.valueOf(aUniqueId) });
        while (c.moveToNext()) {
            // Column indexes follow the SELECT list above, so a column inserted into the query
            // shifts every index after it.
            ReadParam$BookMark bm = new ReadParam$BookMark(c.optString(2, null), c.getInt(4), c.getInt(5), c.getDouble(6));
            bm.iId = c.getLong(0);
            bm.iBookId = c.getLong(1);
            bm.iCharpterName = c.optString(3, null);
            bm.iTimeStr = FormatTime(c.getLong(7));
            bm.iTargetEncode = c.getInt(8);
            bm.iContentPattern = c.getInt(9);
            bm.iRemoveErrBreak = c.getInt(10) != 0;
            bm.iFileSize = c.getLong(11);
            list.add(bm);
        }
        c.close();
        return list;
    }

    /** Deletes one bookmark of the book, or all of them when aBookmarkId is -1. True if any went. */
    public static boolean DeleteBookmark(long aUniqueId, long aBookmarkId) {
        int n;
        // -1 is the sentinel for deleting the whole book; any other id must also match aUniqueId,
        // so a bookmark of another book is never removed here.
        if (aBookmarkId == -1L) {
            n = GetDb().delete(BooksDatabase.KTableBookmarks, "uniqueid = ?", new String[] { String.valueOf(aUniqueId) });
        } else {
            n = GetDb().delete(BooksDatabase.KTableBookmarks, "uniqueid = ? AND id = ?",
                    new String[] { String.valueOf(aUniqueId), String.valueOf(aBookmarkId) });
        }
        // n counts deleted rows, so an id that no longer exists gives false.
        return n > 0;
    }

    static String FormatTime(long aMillis) {
        // Locale.US keeps the digits ASCII whatever the device locale; the time zone is still the
        // device's.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(aMillis));
    }

    ///////////////// saved banners /////////////////

    /** The banners saved last (DataMeta.MRecBanner), or null when none were saved. */
    public static List GetGloabRecBooksData() {
        // A missing key is the only case that yields null without an error; a stored "[]" gives an
        // empty list.
        String s = GetString(KKeyRecBanners, null);
        if (s == null) {
            return null;
        }
        try {
            JSONArray arr = new JSONArray(s);
            List list = new ArrayList(arr.length());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject j = arr.getJSONObject(i);
                DataMeta.MRecBanner b = new DataMeta.MRecBanner();
                b.iId = j.optLong("id");
                b.iOrgId = j.optLong("orgid");
                b.iBookStore = j.optInt("bookstore");
                b.iAdType = j.optInt("adtype");
                b.iSubType = j.optInt("subtype");
                b.iBannerUrl = OptString(j, "bannerurl");
                b.iBookCoverUrl = OptString(j, "coverurl");
                b.iAdUrl = OptString(j, "adurl");
                b.iName = OptString(j, "name");
                b.iRecWord = OptString(j, "recword");
                b.iRecDesc = OptString(j, "recdesc");
                list.add(b);
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void SaveGloabRecBooksData(List aList) {
        JSONArray arr = new JSONArray();
        try {
            // An element that is not an MRecBanner throws on the cast and is caught below, so
            // nothing is saved and the previous value stays.
            for (Object o : aList) {
                DataMeta.MRecBanner b = (DataMeta.MRecBanner) o;
                JSONObject j = new JSONObject();
                j.put("id", b.iId);
                j.put("orgid", b.iOrgId);
                j.put("bookstore", b.iBookStore);
                j.put("adtype", b.iAdType);
                j.put("subtype", b.iSubType);
                // org.json drops a key whose value is null, and OptString reads an absent key back
                // as null, so null strings survive the round trip.
                j.put("bannerurl", b.iBannerUrl);
                j.put("coverurl", b.iBookCoverUrl);
                j.put("adurl", b.iAdUrl);
                j.put("name", b.iName);
                j.put("recword", b.iRecWord);
                j.put("recdesc", b.iRecDesc);
                arr.put(j);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        PutString(KKeyRecBanners, arr.toString());
    }

    /** null for an absent key, where optString would give "". */
    static String OptString(JSONObject aObj, String aKey) {
        // isNull is true both for a missing key and for an explicit JSON null.
        return aObj.isNull(aKey) ? null : aObj.optString(aKey);
    }

    ///////////////// reading fonts and themes /////////////////

    static JSONArray GetJsonArray(String aKey) {
        try {
            // A missing key reads as "[]" and unparsable text is caught, so callers always get an
            // array, empty in both cases.
            return new JSONArray(GetString(aKey, "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }

    /** Adds aEntry to the array under aKey, replacing an entry with the same "name" in place. */
    static boolean PutNamedEntry(String aKey, JSONObject aEntry) {
        JSONArray arr = GetJsonArray(aKey);
        String name = aEntry.optString("name");
        int i = 0;
        // Linear scan by name; with no match i ends at arr.length(). Example: three entries and no
        // match give i = 3, so put(3, …) appends; a match at 1 overwrites entry 1 and keeps its
        // position.
        while (i < arr.length() && !name.equals(arr.optJSONObject(i).optString("name"))) {
            i++;
        }
        try {
            arr.put(i, aEntry);
        } catch (Exception e) {
            return false;
        }
        // Unlike PutString this returns commit's result, so a failed write reports false.
        return GetPrefs(KPrefsName).edit().putString(aKey, arr.toString()).commit();
    }

    /** Installed reading fonts: maps with "name" and "path". */
    public static List GetReadTtfs() {
        // Fonts come back in stored order; a repeated name keeps its old slot but with the new
        // path.
        JSONArray arr = GetJsonArray(KKeyReadTtfs);
        List list = new ArrayList(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            JSONObject j = arr.optJSONObject(i);
            Map<String, Object> m = new HashMap<String, Object>();
            m.put("name", j.optString("name"));
            m.put("path", j.optString("path"));
            list.add(m);
        }
        return list;
    }

    public static boolean AddReadTtfs(String aName, String aPath) {
        try {
            JSONObject j = new JSONObject();
            j.put("name", aName);
            j.put("path", aPath);
            return PutNamedEntry(KKeyReadTtfs, j);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reading backgrounds: the system ones, then the custom ones in the order they were added. The
     * list position is the index DeleteCustomTheme takes. Map keys: "name", "bgimage" (path, "" for
     * a plain colour), "bgcolor", "textcolor", "usebgcolor", "sys", "invalid" (image missing).
     */
    public static List GetReadThemes() {
        List list = new ArrayList();
        for (int i = 0; i < KSysThemeNames.length; i++) {
            // System themes get "" as image and usebgcolor true, so their invalid flag is always
            // false.
            list.add(ThemeMap(KSysThemeNames[i], "", KSysThemeBgColors[i], KSysThemeTextColors[i], true, true));
        }
        JSONArray arr = GetJsonArray(KKeyCustomThemes);
        for (int i = 0; i < arr.length(); i++) {
            JSONObject j = arr.optJSONObject(i);
            // Missing numeric or boolean fields read as 0 or false; a custom theme with usebgcolor
            // false and no bgimage therefore comes out invalid, since the File for "" does not
            // exist.
            list.add(ThemeMap(j.optString("name"), j.optString("bgimage"), j.optInt("bgcolor"), j.optInt("textcolor"),
                    j.optBoolean("usebgcolor"), false));
        }
        return list;
    }

    static Map<String, Object> ThemeMap(String aName, String aBgImage, int aBgColor, int aTextColor, boolean aUseBgColor, boolean aSys) {
        Map<String, Object> m = new HashMap<String, Object>();
        m.put("name", aName);
        m.put("bgimage", aBgImage);
        m.put("bgcolor", aBgColor);
        m.put("textcolor", aTextColor);
        m.put("usebgcolor", aUseBgColor);
        m.put("sys", aSys);
        // The file is checked each time the list is built, so an image deleted after saving shows
        // as invalid on the next call; colour themes skip the check entirely.
        m.put("invalid", !aUseBgColor && !new File(aBgImage).exists());
        return m;
    }

    public static boolean AddCustomTheme(int aTextColor, boolean aUseBgColor, int aBgColor, String aBgImagePath, String aName) {
        try {
            JSONObject j = new JSONObject();
            j.put("name", aName);
            j.put("textcolor", aTextColor);
            j.put("usebgcolor", aUseBgColor);
            j.put("bgcolor", aBgColor);
            j.put("bgimage", aBgImagePath);
            return PutNamedEntry(KKeyCustomThemes, j);
        } catch (Exception e) {
            return false;
        }
    }

    /** aIndex is a GetReadThemes position; system entries cannot be deleted. */
    public static boolean DeleteCustomTheme(int aIndex) {
        // Example: with four system themes, position 5 gives i = 1, the second custom theme;
        // positions 0 to 3 give a negative i and are refused.
        int i = aIndex - KSysThemeNames.length;
        JSONArray arr = GetJsonArray(KKeyCustomThemes);
        if (i < 0 || i >= arr.length()) {
            return false;
        }
        // Removal shifts later custom themes down by one, so positions taken from an earlier
        // GetReadThemes call are stale after a delete.
        arr.remove(i);
        return GetPrefs(KPrefsName).edit().putString(KKeyCustomThemes, arr.toString()).commit();
    }
}
