/*
 * Defines the schema of the app's SQLite file: meals, reactions, and a relations table that pairs
 * a reaction_id with a meal_id. DataCenter builds this helper and opens the database through it.
 */
package com.privotor.android.allergytracker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class DatabaseHelper extends SQLiteOpenHelper{
    private final DataCenter dataCenter;



    public DatabaseHelper(DataCenter dataCenter, Context context,String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context,name, factory, version);
        this.dataCenter = dataCenter;

    }
    /**
     * Runs only when the file has no schema yet. The date columns hold milliseconds since the
     * epoch, as DataCenter writes and compares them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        String strSql;
        Log.d("DataCenter","onCreate SQLiteDatabase");

        strSql = "CREATE TABLE meals (_id INTEGER PRIMARY KEY AUTOINCREMENT,date BIGINT,name TEXT,restaurant TEXT,details TEXT,ingredients TEXT);";
        db.execSQL(strSql);
        
        strSql = "CREATE TABLE reactions (_id INTEGER PRIMARY KEY AUTOINCREMENT,date BIGINT,force TEXT,details TEXT);";
        
        db.execSQL(strSql);

        strSql = "CREATE TABLE relations (_id INTEGER PRIMARY KEY AUTOINCREMENT,reaction_id INTEGER,meal_id INTEGER);";
        db.execSQL(strSql);

    }

    @Override
    public void onOpen(SQLiteDatabase db) {
    	super.onOpen(db);
    	
    }

    

    /**
     * Only logs, so raising the version number would leave the existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Log.d("DataCenter","onUpgrade SQLiteDatabase");

    }

    
}
