/*
 * Builds the app's SQLite question database. SQLiteOpenHelper calls onCreate only when the
 * database file does not exist yet, and onCreate fills the table from a bundled text asset, one
 * row per line. The schema version is fixed at 1 and onUpgrade does nothing, so the rows stay as
 * they were first imported.
 */
package com.kb.neverhaveiever;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DatabaseImport extends SQLiteOpenHelper {

	private final Context context;

	public DatabaseImport(Context context) {
		super(context, "questions.db", null, 1);
		this.context = context;
	}

	// Creates question_table with IDs 1, 2, 3, ... from the lines of assets/questions.txt
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + Play.DATABASE_TABLE
				+ " (ID INTEGER PRIMARY KEY, " + Play.QUESTION + " TEXT)");
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					context.getAssets().open("questions.txt"), "UTF-8"));
			// One ContentValues object serves every insert, because each put overwrites the same
			// question key. ID is never set, so SQLite assigns the next rowid.
			ContentValues values = new ContentValues();
			for (String line; (line = in.readLine()) != null;) {
				values.put(Play.QUESTION, line);
				db.insert(Play.DATABASE_TABLE, null, values);
			}
			in.close();
		} catch (IOException e) {
			// onCreate cannot throw checked exceptions. SQLiteOpenHelper runs onCreate inside a
			// transaction, so a read failure rolls the whole import back instead of leaving a
			// partial table.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
