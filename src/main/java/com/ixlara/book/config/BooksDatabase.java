package com.ixlara.book.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one database: the statistics caches that StatisticsData fills, the bookmarks that
 * Config keeps and the shelf records that Bookshelf keeps.
 */
public class BooksDatabase extends SQLiteOpenHelper {
    private static final String KDbName = "books.db";
    private static final int KDbVersion = 2;

    public static final String KTableBookmarks = "Bookmarks";
    public static final String KTableBookshelf = "Bookshelf";

    private static BooksDatabase instance;

    public static synchronized BooksDatabase getInstance(Context aContext) {
        Context app = aContext.getApplicationContext();
        if (instance == null || instance.iContext != app) {
            instance = new BooksDatabase(app);
        }
        return instance;
    }

    private final Context iContext;

    private BooksDatabase(Context aContext) {
        super(aContext, KDbName, null, KDbVersion);
        iContext = aContext;
    }

    @Override
    public void onCreate(SQLiteDatabase aDb) {
        aDb.execSQL("CREATE TABLE IF NOT EXISTS ChapterClickCache(bid INTEGER, freetype INTEGER, chapterId INTEGER, username TEXT)");
        aDb.execSQL("CREATE TABLE IF NOT EXISTS VerifyCodeAndErrorCache(id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, result INTEGER, trytimes INTEGER, cmccchannel TEXT, extra TEXT, time INTEGER)");
        aDb.execSQL("CREATE TABLE IF NOT EXISTS UserCreditsCache(text TEXT)");
        // uniqueid is the book the mark belongs to; time is in milliseconds.
        aDb.execSQL("CREATE TABLE IF NOT EXISTS " + KTableBookmarks + "(id INTEGER PRIMARY KEY AUTOINCREMENT, uniqueid INTEGER,"
                + " bookid INTEGER, name TEXT, chaptername TEXT, pos INTEGER, charoffset INTEGER, percent REAL, time INTEGER,"
                + " targetencode INTEGER, contentpattern INTEGER, removeerrbreak INTEGER, filesize INTEGER)");
        // One row per book file: its shelf (Integer.MAX_VALUE = online shelf) and saved percent (0..100).
        aDb.execSQL("CREATE TABLE IF NOT EXISTS " + KTableBookshelf + "(filename TEXT PRIMARY KEY, shelfid INTEGER, name TEXT,"
                + " bookid TEXT, onlinetype INTEGER, filetype INTEGER, havenew INTEGER, percent REAL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion) {
        onCreate(aDb);
    }

    /** Returns the new row id, or -1 on failure. */
    public long insert(String aTable, ContentValues aValues) {
        return getWritableDatabase().insert(aTable, null, aValues);
    }

    public CursorWrapper query(String aSql, String[] aArgs) {
        return new CursorWrapper(getReadableDatabase().rawQuery(aSql, aArgs));
    }

    public void execSQL(String aSql) {
        getWritableDatabase().execSQL(aSql);
    }

    /** Returns the number of rows deleted. */
    public int delete(String aTable, String aWhere, String[] aArgs) {
        return getWritableDatabase().delete(aTable, aWhere, aArgs);
    }

    /** A cursor with a null-safe string getter. */
    public static class CursorWrapper extends android.database.CursorWrapper {
        public CursorWrapper(Cursor aCursor) {
            super(aCursor);
        }

        public String optString(int aColumn, String aDef) {
            String s = getString(aColumn);
            return s == null ? aDef : s;
        }
    }
}
