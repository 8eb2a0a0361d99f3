/*
 * SQLite store of per-thread download progress, with one row per (url, thread_id) holding the
 * bytes downloaded and a state. insert creates or replaces a row, update changes its length, and
 * query reads a length back as an ItemRecord; delete and deleteNote remove rows.
 */
package com.zentaria.foxappstoreHelper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 下载记录数据库(断点续传),记录以下载地址和线程id为键
 */
public class DatabaseUtil extends SQLiteOpenHelper {
	private static final String DB_NAME = "download.db";
	private static final String TABLE = "download_info";

	public DatabaseUtil(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The composite primary key makes INSERT OR REPLACE overwrite the row for the same url and
		// thread.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (url TEXT, thread_id INTEGER, download_length INTEGER, state INTEGER, "
				+ "PRIMARY KEY (url, thread_id))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * All methods lock this instance, so calls from several threads are serialised.
	 */
	public synchronized ItemRecord query(int threadId) {
		// Matches on thread_id alone and returns the first row found, or null when none exists.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT download_length FROM " + TABLE + " WHERE thread_id = ?",
				new String[] { String.valueOf(threadId) });
		ItemRecord record = null;
		if (cursor.moveToFirst()) {
			record = new ItemRecord(cursor.getInt(0));
		}
		cursor.close();
		return record;
	}

	public synchronized void insert(String url, int threadId, int downloadLength, int state) {
		getWritableDatabase().execSQL("INSERT OR REPLACE INTO " + TABLE + " VALUES (?, ?, ?, ?)",
				new Object[] { url, threadId, downloadLength, state });
	}

	public synchronized void update(String url, int threadId, int downloadLength) {
		// Updating a url and thread that have no row changes nothing, so insert must come first.
		getWritableDatabase().execSQL("UPDATE " + TABLE + " SET download_length = ? WHERE url = ? AND thread_id = ?",
				new Object[] { downloadLength, url, threadId });
	}

	public synchronized void delete(String url, int threadId) {
		getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE url = ? AND thread_id = ?",
				new Object[] { url, threadId });
	}

	public synchronized void deleteNote(String url) {
		// Removes the rows of every thread for this url.
		getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE url = ?", new Object[] { url });
	}
}
