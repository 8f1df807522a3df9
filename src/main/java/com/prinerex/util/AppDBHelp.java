/*
 * Keeps download records and browsing history in a SQLite database, reached through one lazily
 * created instance bound to the application context. Download rows are keyed by font id and
 * written whole with replace on conflict, and the Language is stored as Gson JSON. updateDownload
 * writes only non-null fields. Three other updates change only the state, matched by package name,
 * font id or bare file name. History keeps one row per font and is ordered by insertion, newest
 * first. Each read builds a new list and closes its cursor in a finally block.
 */
package com.prinerex.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.prinerex.model.Download;
import com.prinerex.model.Font;
import com.prinerex.model.Language;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载记录和浏览历史的数据库
 */
public class AppDBHelp extends SQLiteOpenHelper {

	private static final String DB_NAME = "font.db";
	/**
	 * Raising this makes onUpgrade drop both tables, so every download record and all history are
	 * lost.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE_DOWNLOAD = "download";
	private static final String TABLE_HISTORY = "history";

	private static AppDBHelp instance;
	/**
	 * Serializes the language column, so the nested Font list fits in one text field.
	 */
	private Gson gson = new Gson();

	private AppDBHelp(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public synchronized static AppDBHelp getInstance(Context context) {
		if (instance == null) {
			// Binding to the application context keeps the singleton from holding an activity.
			instance = new AppDBHelp(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// fontID is the primary key, so each font has at most one download row, and a replace
		// overwrites the old row.
		db.execSQL("CREATE TABLE " + TABLE_DOWNLOAD + " (fontID INTEGER PRIMARY KEY, download_state INTEGER, totalByte INTEGER, "
				+ "apkName TEXT, fontFileName TEXT, tmpAPKPath TEXT, CurrentByte INTEGER, progress INTEGER, language TEXT, "
				+ "defaultMobilePhoneFont TEXT, defaultMobilePhoneFontApk TEXT)");
		// 按rowid排序，最后插入的为最新
		db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (fontID INTEGER, clickDate INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOAD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
		onCreate(db);
	}

	/** 浏览历史，最新的在前 */
	public List<Font> findHistory() {
		List<Font> list = new ArrayList<Font>();
		// clickDate is written as a long but read as a string here, which gives the millisecond
		// count as text.
		Cursor c = getReadableDatabase().query(TABLE_HISTORY, new String[] { "fontID", "clickDate" }, null, null, null, null, "rowid DESC");
		try {
			while (c.moveToNext()) {
				Font font = new Font();
				font.setId(c.getInt(0));
				font.setClickDate(c.getString(1));
				list.add(font);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 每个字体只保留一条，再次浏览时移到最前 */
	public void saveHistory(Integer fontId) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and the insert share one transaction, so a failure cannot leave the font
		// missing from history.
		db.beginTransaction();
		try {
			// Deleting the old row first gives the new row the highest rowid, which is what
			// findHistory sorts on.
			db.delete(TABLE_HISTORY, "fontID = ?", new String[] { String.valueOf(fontId) });
			ContentValues values = new ContentValues();
			values.put("fontID", fontId);
			values.put("clickDate", System.currentTimeMillis());
			db.insert(TABLE_HISTORY, null, values);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** ids或states为null时不按该项过滤 */
	public List<Download> getDownloadByFontID(List<Integer> ids, int[] states) {
		StringBuilder where = new StringBuilder();
		List<String> args = new ArrayList<String>();
		// Example: ids [5, 9] and states [3, 4] give "fontID IN (?,?) AND download_state IN (?,?)"
		// with the arguments 5, 9, 3, 4.
		if (ids != null) {
			where.append("fontID IN (");
			// An empty ids list yields "IN ()", which SQLite accepts and which matches no row.
			for (int i = 0; i < ids.size(); i++) {
				where.append(i == 0 ? "?" : ",?");
				args.add(String.valueOf(ids.get(i)));
			}
			where.append(")");
		}
		if (states != null) {
			if (where.length() > 0) {
				where.append(" AND ");
			}
			where.append("download_state IN (");
			for (int i = 0; i < states.length; i++) {
				where.append(i == 0 ? "?" : ",?");
				args.add(String.valueOf(states[i]));
			}
			where.append(")");
		}
		List<Download> list = new ArrayList<Download>();
		// When both filters are null, every download row is returned.
		Cursor c = getReadableDatabase().query(TABLE_DOWNLOAD, null, where.length() > 0 ? where.toString() : null,
				args.toArray(new String[args.size()]), null, null, null);
		try {
			while (c.moveToNext()) {
				Download d = new Download();
				// Columns are looked up by name, so querying all columns with null does not depend
				// on their order.
				d.setFontID(c.getInt(c.getColumnIndex("fontID")));
				d.setDownload_state(c.getInt(c.getColumnIndex("download_state")));
				d.setTotalByte(c.getLong(c.getColumnIndex("totalByte")));
				d.setApkName(c.getString(c.getColumnIndex("apkName")));
				d.setFontFileName(c.getString(c.getColumnIndex("fontFileName")));
				d.setTmpAPKPath(c.getString(c.getColumnIndex("tmpAPKPath")));
				d.setCurrentByte(c.getLong(c.getColumnIndex("CurrentByte")));
				d.setProgress(c.getInt(c.getColumnIndex("progress")));
				String language = c.getString(c.getColumnIndex("language"));
				// A row saved without a Language leaves the returned Download's language null.
				if (language != null) {
					d.setLanguage(gson.fromJson(language, Language.class));
				}
				d.setDefaultMobilePhoneFont(c.getString(c.getColumnIndex("defaultMobilePhoneFont")));
				d.setDefaultMobilePhoneFontApk(c.getString(c.getColumnIndex("defaultMobilePhoneFontApk")));
				list.add(d);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 暂停的下载的字体ID（2 暂停，5 启动时发现的临时文件） */
	public List<Integer> getPauseDownlaod() {
		List<Integer> list = new ArrayList<Integer>();
		Cursor c = getReadableDatabase().query(TABLE_DOWNLOAD, new String[] { "fontID" }, "download_state = ? OR download_state = ?", new String[] { "2", "5" }, null, null, null);
		try {
			while (c.moveToNext()) {
				list.add(c.getInt(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 未完成的下载（1,2,5）的字体文件名，不带后缀 */
	public List<String> getTmpDownlaod() {
		return findFontFileName("download_state IN (?,?,?)", new String[] { "1", "2", "5" });
	}

	/** 已完成的下载（3,4）的字体文件名，不带后缀 */
	public List<String> getEnableDownlaod() {
		return findFontFileName("download_state IN (?,?)", new String[] { "3", "4" });
	}

	private List<String> findFontFileName(String selection, String[] states) {
		List<String> list = new ArrayList<String>();
		Cursor c = getReadableDatabase().query(TABLE_DOWNLOAD, new String[] { "fontFileName" },
				selection + " AND fontFileName IS NOT NULL", states, null, null, null);
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** 没有记录时为0 */
	public long getTotalByteByID(int fontId) {
		Cursor c = getReadableDatabase().query(TABLE_DOWNLOAD, new String[] { "totalByte" }, "fontID = ?", new String[] { String.valueOf(fontId) }, null, null, null);
		try {
			// Also returns 0 when the stored total is NULL, since getLong reads NULL as 0.
			return c.moveToFirst() ? c.getLong(0) : 0;
		} finally {
			c.close();
		}
	}

	/** 是否有该包名的下载记录 */
	public boolean isExists(String packageName) {
		Cursor c = getReadableDatabase().query(TABLE_DOWNLOAD, new String[] { "fontID" }, "apkName = ?", new String[] { packageName }, null, null, null);
		try {
			// True as soon as one row matches; further matches are not counted.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public void saveApkDownload(List<Download> downloads) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (Download d : downloads) {
				// Each record replaces any row with the same font id, and the whole batch commits
				// or rolls back together.
				db.insertWithOnConflict(TABLE_DOWNLOAD, null, toValues(d), SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 新增或替换 */
	public void saveDownload(Download download) {
		getWritableDatabase().insertWithOnConflict(TABLE_DOWNLOAD, null, toValues(download), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** 只更新下载对象中不为null的字段 */
	public void updateDownload(Download download) {
		// toValues puts every column, including null values from unset fields. Dropping those keys
		// leaves the stored values untouched.
		ContentValues values = toValues(download);
		// The keys are copied first, because removing entries from the live key set while
		// iterating over it would throw.
		for (String key : new ArrayList<String>(values.keySet())) {
			if (values.get(key) == null) {
				values.remove(key);
			}
		}
		getWritableDatabase().update(TABLE_DOWNLOAD, values, "fontID = ?", new String[] { String.valueOf(download.getFontID()) });
	}

	public void saveInStanllStateDownload(String packageName, int state) {
		ContentValues values = new ContentValues();
		values.put("download_state", state);
		// Matches by package name. Every row with that package changes, and no match changes
		// nothing.
		getWritableDatabase().update(TABLE_DOWNLOAD, values, "apkName = ?", new String[] { packageName });
	}

	public void saveInStanllStateDownloadbyID(int fontId, int state) {
		ContentValues values = new ContentValues();
		values.put("download_state", state);
		getWritableDatabase().update(TABLE_DOWNLOAD, values, "fontID = ?", new String[] { String.valueOf(fontId) });
	}

	/**
	 * Removes every download record but leaves the history table alone.
	 */
	public void truncateDownload() {
		getWritableDatabase().delete(TABLE_DOWNLOAD, null, null);
	}

	/** names为全路径或"NAME.tmp"、"NAME.apk"，按不带后缀的文件名匹配 */
	public void updateDownloadState(List<String> names, int state) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("download_state", state);
		db.beginTransaction();
		try {
			for (String name : names) {
				// Example: "font/Song.tmp" becomes "Song", matching the fontFileName that
				// PreviewActivity saves without .apk. Only the last dot is cut, so "Song.ttf.tmp"
				// becomes "Song.ttf".
				String fileName = new File(name).getName();
				int dot = fileName.lastIndexOf('.');
				if (dot > -1) {
					fileName = fileName.substring(0, dot);
				}
				// A name with no matching row changes nothing, and all the updates commit
				// together.
				db.update(TABLE_DOWNLOAD, values, "fontFileName = ?", new String[] { fileName });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private ContentValues toValues(Download d) {
		ContentValues values = new ContentValues();
		values.put("fontID", d.getFontID());
		values.put("download_state", d.getDownload_state());
		values.put("totalByte", d.getTotalByte());
		values.put("apkName", d.getApkName());
		values.put("fontFileName", d.getFontFileName());
		values.put("tmpAPKPath", d.getTmpAPKPath());
		values.put("CurrentByte", d.getCurrentByte());
		values.put("progress", d.getProgress());
		// A null Language is stored as SQL NULL rather than as JSON text, so getDownloadByFontID
		// skips parsing it.
		values.put("language", d.getLanguage() == null ? null : gson.toJson(d.getLanguage()));
		values.put("defaultMobilePhoneFont", d.getDefaultMobilePhoneFont());
		values.put("defaultMobilePhoneFontApk", d.getDefaultMobilePhoneFontApk());
		return values;
	}
}
