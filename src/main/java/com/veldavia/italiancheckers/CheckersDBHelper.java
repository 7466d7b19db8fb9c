/*
 * Creates and opens a local SQLite database holding one table of saved games, with name, date,
 * both players, game text, an integer kind and a result. The column names are public constants so
 * that other code can query the table without repeating the strings.
 */
package com.veldavia.italiancheckers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CheckersDBHelper extends SQLiteOpenHelper {
	public final static String DB_NAME = "chess.db";
	public final static String GAMES_TABLE_NAME = "games";
	public final static String GAMES_NAME_COLUMN = "games_name";
	public final static String GAMES_DATE_COLUMN = "games_date";
	public final static String GAMES_WHITE_PLAYER_COLUMN = "games_white_player";
	public final static String GAMES_BLACK_PLAYER_COLUMN = "games_black_player";
	public final static String GAMES_TEXT_COLUMN = "games_text";
	public final static String GAMES_KIND_COLUMN = "games_kind";
	public final static String GAMES_RESULT_COLUMN = "games_result";

	public CheckersDBHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	public CheckersDBHelper(Context context) {
		// Uses the fixed file name and DB_VERSION; the other constructor lets the caller choose
		// both.
		super(context, DB_NAME, null, DB_VERSION);
	}

	public final static int DB_VERSION = 1;

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id is an auto-incrementing integer key, and kind is the only column that is not text.
		db.execSQL("CREATE TABLE " + GAMES_TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " + GAMES_NAME_COLUMN + " TEXT, " + GAMES_DATE_COLUMN + " TEXT, " +
				GAMES_WHITE_PLAYER_COLUMN + " TEXT, " + GAMES_BLACK_PLAYER_COLUMN + " TEXT, "  + GAMES_TEXT_COLUMN + " TEXT, " + GAMES_KIND_COLUMN + " INTEGER, " + 
				GAMES_RESULT_COLUMN + " TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	
}
