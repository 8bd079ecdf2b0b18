/*
 * Opens the SQLite database whiteprocess.db at version 1, which holds one table, processwhite, of
 * autoincrement ids and package names.
 */
package com.brinedor.speed.process;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WhiteProcessDBOpenHelper extends SQLiteOpenHelper {

	public WhiteProcessDBOpenHelper(Context context) {
		super(context, "whiteprocess.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file is first created.
		db.execSQL("create table processwhite (_id integer primary key autoincrement,packname varchar(40))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
