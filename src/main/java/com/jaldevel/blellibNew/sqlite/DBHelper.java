/*
 * Creates and opens a SQLite database named by DB_NAME at schema version 1. The first time the
 * database file is made, onCreate creates two tables with the same columns: an auto-increment _id,
 * a lockModel BLOB and a lockSn text column.
 */
package com.jaldevel.blellibNew.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	
	public static final int VERSION = 1; 
	
	private static final String TBL_NAME = "SDK_TBL";
	
	private static final String DB_NAME = "SDK_DB";
	
	/**
	 * Set only in onCreate, so it stays null unless this process created the database, and close()
	 * then skips it.
	 */
	private static SQLiteDatabase db;
	
	private static final String  CREAT_TBL ="create table sdk_lockmodel("
			+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "lockModel BLOB,lockSn varchar(20))";

	private static final String  CREAT_LIST_TBL ="create table " + TBL_NAME + "("
			+ "_id integer NOT NULL PRIMARY KEY AUTOINCREMENT,"
			+ "lockModel BLOB,lockSn varchar(20))";

	public DBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		this.db.execSQL(CREAT_TBL);
		this.db.execSQL(CREAT_LIST_TBL);
	}

	/**
	 * Empty, so raising VERSION alters no existing table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	
	public void close(){
	    if(db != null){
	    	db.close();
	    }
	    super.close();
	}
	

}
