/*
 * Saves and reads rows of the friends table, keyed by userId and a type chosen by the caller. Each
 * method opens the database and closes it before returning. Rows come back as MUser2 objects built
 * from columns 0 to 2 of COLUMNS.
 */
package com.telrivio.library.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 好友表（type 0：联系人表）
 */
public class FriendsDao {

	private static final String[] COLUMNS = {"userId", "name", "photo"};

	private DBHelper helper;

	public FriendsDao(Context context) {
		helper = new DBHelper(context);
	}

	/** 插入好友：同一 userId 与 type 的行被替换 */
	public void insertListData(ArrayList<MUser2> list, int type) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (MUser2 user : list) {
				ContentValues values = new ContentValues();
				values.put("userId", user.getUserId());
				values.put("name", user.getName());
				values.put("photo", user.getPhoto());
				values.put("type", type);
				// With CONFLICT_REPLACE, SQLite deletes the old row and inserts a new one with a
				// new _id, so a replaced friend moves to the end of queryListData's order.
				db.insertWithOnConflict(DBHelper.TABLE_FRIENDS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			// The batch is kept only if every insert reached this point; an exception rolls all of
			// them back in endTransaction.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
	}

	/** 某类型的全部好友，按存入顺序 */
	public ArrayList<MUser2> queryListData(int type) {
		ArrayList<MUser2> list = new ArrayList<MUser2>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(DBHelper.TABLE_FRIENDS, COLUMNS, "type = ?",
				new String[]{String.valueOf(type)}, null, null, "_id");
		while (cursor.moveToNext()) {
			list.add(new MUser2(cursor.getString(0), cursor.getString(1), cursor.getString(2)));
		}
		cursor.close();
		db.close();
		return list;
	}

	/** 按 userId 查一个好友，没有时为 null */
	public MUser2 findByUserId(String userId) {
		MUser2 user = null;
		SQLiteDatabase db = helper.getReadableDatabase();
		// The match ignores type, so if a userId exists under several types, any one of its rows
		// may be returned.
		Cursor cursor = db.query(DBHelper.TABLE_FRIENDS, COLUMNS, "userId = ?",
				new String[]{userId}, null, null, null, "1");
		if (cursor.moveToFirst()) {
			user = new MUser2(cursor.getString(0), cursor.getString(1), cursor.getString(2));
		}
		cursor.close();
		db.close();
		return user;
	}
}
