/*
 * Keeps three local queues of statistics in tables of the database returned by
 * BooksDatabase.getInstance: chapter clicks, verify-code results and user-credit texts. Each queue
 * has a Cache method that inserts one row, a Get method that renders the pending rows as a JSON
 * array string, and a Remove method that deletes rows once they are sent. Get returns null when
 * the table is empty or the read fails. The chapter-click and verify-code removals are bounded to
 * the rows that Get returned, so rows cached after the read survive. Every method catches and
 * prints its own exceptions, so failures never reach the caller.
 */
package com.ixlara.book.statistics;

import android.content.ContentValues;

import com.ixlara.book.config.BooksDatabase;
import com.ixlara.book.config.BooksDatabase.CursorWrapper;
import com.ixlara.book.utils.PluginUtilImpl;

import org.json.JSONObject;

public class StatisticsData {
	/** rowid of the last click that GetChapterClick handed out: RemoveChapterClick removes up to it */
	private static long iLastClickRow = Long.MAX_VALUE;
	
	/**
	 * The type argument is stored in the freetype column; GetChapterClick emits it again under the
	 * key "type".
	 */
	public static void CacheChapterClick(int bid, int type, int chapterId, String username)
	{
		try {
			ContentValues value = new ContentValues();
			value.put("bid", bid);
			value.put("freetype", type);
			value.put("chapterId", chapterId);
			value.put("username", username);
			
			BooksDatabase db = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext());
			db.insert("ChapterClickCache", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String GetChapterClick()
	{
		String click = null;
		try {
			BooksDatabase db = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext());
			// rowid is selected as the last column so the loop can record how far this read went.
			CursorWrapper cursor = db.query("SELECT bid, freetype, chapterId, username, rowid FROM ChapterClickCache", null);
			// An empty table yields null rather than "[]", and iLastClickRow is then left as it
			// was.
			if (cursor.getCount() > 0) {
				StringBuilder builder = new StringBuilder();
				boolean bFirst = true;
				builder.append("[");
				while (cursor.moveToNext()) {
					if (!bFirst) {
						builder.append(",");
					}
					bFirst = false;
					builder.append("{");
					builder.append("\"bid\":").append(cursor.getInt(0));
					builder.append(",\"type\":").append(cursor.getInt(1));
					builder.append(",\"chapterId\":").append(cursor.getInt(2));
					// JSONObject.quote escapes the username and adds its quotes; the optString
					// fallback of "" keeps a missing value from breaking the JSON.
					builder.append(",\"username\":").append(JSONObject.quote(cursor.optString(3, "")));
					builder.append("}");
					// The rowid of the row read last is kept. For example, rows 3, 4 and 7 give
					// three objects and leave 7, so RemoveChapterClick deletes rowid <= 7 and
					// keeps clicks cached after this read.
					iLastClickRow = cursor.getLong(4);
				}
				builder.append("]");
				click = builder.toString();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			// A failure part-way through discards the partial JSON, although iLastClickRow may
			// already have advanced.
			click = null;
		}
		return click;
	}
	
	public static void RemoveChapterClick()
	{
		try {
			BooksDatabase db = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext());
			db.delete("ChapterClickCache", "rowid <= ?", new String[] {String.valueOf(iLastClickRow)});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** END chapter click */
	
	/** START verify code and error */
	public static void CacheVerifyCodeAndError(String username, int result, int tryTimes
											, String cmccChannel, String extra)
	{
		try {
			ContentValues value = new ContentValues();
			value.put("username", username);
			value.put("result", result);
			value.put("trytimes", tryTimes);
			value.put("cmccchannel", cmccChannel);
			value.put("extra", extra);
			// Stored in whole seconds: 12,345 ms becomes 12.
			value.put("time", System.currentTimeMillis() / 1000L);
			
			BooksDatabase db = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext());
			db.insert("VerifyCodeAndErrorCache", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String GetVerifyCodeAndError(int limit)
	{
		String result = null;
		try {
			BooksDatabase db = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext());
			
			CursorWrapper cursor = null;
			// A limit of zero or less reads every row; otherwise only the oldest limit rows by id
			// are read. These are the same rows that RemoveVerifyCodeAndError(limit) deletes.
			if (limit <= 0) {
				cursor = db.query("SELECT id, username, result, trytimes, cmccchannel, time, extra FROM VerifyCodeAndErrorCache ORDER BY id ASC", null);
			} else {
				cursor = db.query("SELECT id, username, result, trytimes, cmccchannel, time, extra FROM VerifyCodeAndErrorCache ORDER BY id ASC LIMIT 0,"+limit, null);
			}
			if (cursor.getCount() > 0) {
				StringBuilder builder = new StringBuilder();
				boolean bFirst = true;
				builder.append("[");
				while (cursor.moveToNext()) {
					if (!bFirst) {
						builder.append(",");
					}
					bFirst = false;
					builder.append("{");
					// The id column is read but not emitted, and columns are renamed: cmccchannel
					// becomes chargeChannel and extra becomes errorPage.
					builder.append("\"username\":").append(JSONObject.quote(cursor.optString(1, "")));
					builder.append(",\"result\":").append(cursor.getInt(2));
					builder.append(",\"tryTimes\":").append(cursor.getInt(3));
					builder.append(",\"chargeChannel\":").append(JSONObject.quote(cursor.optString(4, "")));
					builder.append(",\"time\":").append(cursor.getLong(5));
					builder.append(",\"errorPage\":").append(JSONObject.quote(cursor.optString(6, "")));
					builder.append("}");
				}
				builder.append("]");
				result = builder.toString();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void RemoveVerifyCodeAndError(int limit)
	{
		try {
			if (limit <= 0) {
				BooksDatabase db = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext());
				db.execSQL("DELETE FROM VerifyCodeAndErrorCache");
			} else {
				// The subquery picks the same oldest limit ids that GetVerifyCodeAndError read.
				// With 25 rows and a limit of 20, the five newest rows remain.
				String sql = "DELETE FROM VerifyCodeAndErrorCache WHERE id IN (SELECT id FROM VerifyCodeAndErrorCache ORDER BY id ASC LIMIT 0, "+limit+")";
				BooksDatabase db = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext());
				db.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** END verify code and error */
	
	/** START user credits */
	public static void CacheUserCredits(String text)
	{
		try {
			ContentValues value = new ContentValues();
			value.put("text", text);
			
			BooksDatabase db = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext());
			db.insert("UserCreditsCache", value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static String GetUserCredits()
	{
		String result = null;
		try {
			BooksDatabase db = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext());
			CursorWrapper cursor = db.query("SELECT text FROM UserCreditsCache", null);
			if (cursor.getCount() > 0) {
				StringBuilder builder = new StringBuilder();
				boolean bFirst = true;
				builder.append("[");
				while (cursor.moveToNext()) {
					if (!bFirst) {
						builder.append(",");
					}
					bFirst = false;
					// Each stored text becomes one string element, giving an array such as
					// ["a","b"].
					builder.append("\"");
					String text = cursor.optString(0, "");
					builder.append(text);
					builder.append("\"");
				}
				builder.append("]");
				result = builder.toString();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static void RemoveUserCredits()
	{
		try {
			BooksDatabase db = BooksDatabase.getInstance(PluginUtilImpl.getInstance().getApplicationContext());
			// Deletes every row, including any cached after GetUserCredits ran.
			db.execSQL("DELETE FROM UserCreditsCache");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/** END user credits */
}
