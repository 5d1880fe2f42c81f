/*
 * Opens the local SQLite database at schema version 1 and creates the friends table on first use.
 * The UNIQUE(userId, type) constraint lets FriendsDao replace a friend's row instead of adding a
 * duplicate.
 */
package com.telrivio.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用本地数据库
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "telrivio.db";
	public static final String TABLE_FRIENDS = "friends";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_FRIENDS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " userId TEXT, name TEXT, photo TEXT, type INTEGER, UNIQUE(userId, type))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
