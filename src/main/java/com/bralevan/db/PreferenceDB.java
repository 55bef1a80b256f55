/*
 * Holds settings rows with ten text columns and provides insert, full-row update, lookup by id,
 * counting and an existence check. The constructor fixes the folder path, open() creates or
 * upgrades the table and stores a writable handle in the static db shared by all instances, and
 * close() releases it. The schema is at version 3, and onUpgrade drops the table, so raising the
 * version discards stored settings. createDataBase() and deleteDB() act on the open handle: the
 * first rebuilds the table and the second only empties it. get_path() and checkDataBase() work
 * from the stored folder path.
 */
package com.bralevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class PreferenceDB 
{
	/**
	 * The column order here matches parameters col0 to col9 of insertRecord and UpdateRecord: col0
	 * is time, col1 is distance, and so on up to col9, which is registration.
	 */
	public static final String KEY_ROWID = "_id",KEY_TIME_INTERVAL = "time",KEY_DISTANCE_INTERVAL = "distance",KEY_SERVER_ADDR = "serveraddr",
	KEY_SERVER_PORT = "serverport",KEY_CALL_ON_PANIC = "panic",KEY_UNIQUE_ID = "uniqueid",KEY_ACCELEROMETER_SPEED = "accelerometerspeed",
	KEY_LICENSE_ID="licenseid",KEY_PHONE_TYPE="phonetype",KEY_REGISTRATION="registration";

    private Context context = null;
    private static final String DATABASE_NAME = "PreferenceDB";
	private static String DB_PATH = "";
    private static final String DATABASE_TABLE = "preference";
    /**
     * A file created under a lower version triggers onUpgrade on the next open(), which drops and
     * recreates the table, emptying it.
     */
    private static final int DATABASE_VERSION = 3;
          /**
           * Every data column is NOT NULL, so an insert must supply all ten values as non-null;
           * otherwise it returns -1.
           */
          private static final String DATABASE_CREATE =
        "create table " + DATABASE_TABLE + "(" + KEY_ROWID + " integer primary key autoincrement, "+ KEY_TIME_INTERVAL + " text not null," 
        + KEY_DISTANCE_INTERVAL + " text not null," +KEY_SERVER_ADDR + " text not null,"
        + KEY_SERVER_PORT + " text not null," +KEY_CALL_ON_PANIC + " text not null,"+KEY_UNIQUE_ID + " text not null,"
        + KEY_ACCELEROMETER_SPEED + " text not null," +KEY_LICENSE_ID + " text not null,"+KEY_PHONE_TYPE + " text not null,"+KEY_REGISTRATION + " text not null);";
 
       private static DatabaseHelper dbHelper;
    private static SQLiteDatabase db;

 
    public PreferenceDB(Context ourcontext)
    {
       	context = ourcontext;
    	DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
     }
	
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        /**
         * This constructor also resets DB_PATH, so the path is set again whenever open() builds a
         * new helper.
         */
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        	DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        }

        @Override
        public void onCreate(SQLiteDatabase db) 
        {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {
        	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        	onCreate(db);
        }
    }    

    //---opens the database---
    public PreferenceDB open() throws SQLException 
    {
        // On first use getWritableDatabase creates the file and runs onCreate. An older file is
        // upgraded here, which empties it.
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        dbHelper.close();
    }
    
    //---insert a Data into the database---
    public long insertRecord(String col0, String col1, String col2, String col3, String col4, 
    		String col5, String col6, String col7, String col8, String col9) 
    {
        // Each positional argument goes to one column; for example, insertRecord("60", ...) stores
        // "60" under time.
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TIME_INTERVAL, col0);
        initialValues.put(KEY_DISTANCE_INTERVAL, col1);
        initialValues.put(KEY_SERVER_ADDR, col2);
        initialValues.put(KEY_SERVER_PORT, col3);
        initialValues.put(KEY_CALL_ON_PANIC, col4);
        initialValues.put(KEY_UNIQUE_ID, col5);
        initialValues.put(KEY_ACCELEROMETER_SPEED, col6);
        initialValues.put(KEY_LICENSE_ID, col7);
        initialValues.put(KEY_PHONE_TYPE, col8);
        initialValues.put(KEY_REGISTRATION, col9);
          return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular record---
    public boolean deleteRecord(long rowId) 
    {
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }


    //---updates a data---
    public int UpdateRecord(long rowId, String col0, String col1, String col2, String col3, String col4, 
    		String col5, String col6, String col7, String col8, String col9) 
    {
        ContentValues vals = new ContentValues();
        vals.put(KEY_TIME_INTERVAL, col0);
        vals.put(KEY_DISTANCE_INTERVAL, col1);
        vals.put(KEY_SERVER_ADDR, col2);
        vals.put(KEY_SERVER_PORT, col3);
        vals.put(KEY_CALL_ON_PANIC, col4);
        vals.put(KEY_UNIQUE_ID, col5);
        vals.put(KEY_ACCELEROMETER_SPEED, col6);
        vals.put(KEY_LICENSE_ID, col7);
        vals.put(KEY_PHONE_TYPE, col8);
        vals.put(KEY_REGISTRATION, col9);
         // Every one of the ten columns is overwritten for row rowId, and the method returns the
         // number of rows changed.
         return db.update(DATABASE_TABLE, vals, KEY_ROWID + "=" + rowId, null);
    }   

    //---retrieves all the records---
    public Cursor getallRecords() 
    {
        // The projection follows the declared order, so cursor index 0 is _id, 1 is time, and 10
        // is registration.
        return db.query(DATABASE_TABLE, new String[] {
                KEY_ROWID,KEY_TIME_INTERVAL,KEY_DISTANCE_INTERVAL,KEY_SERVER_ADDR,KEY_SERVER_PORT,KEY_CALL_ON_PANIC,KEY_UNIQUE_ID,KEY_ACCELEROMETER_SPEED,KEY_LICENSE_ID,KEY_PHONE_TYPE,KEY_REGISTRATION},
                null, 
                null, 
                null, 
                null,
                null);
    }
 
    //---returns the number of records---
    public int getNumRecords() 
    {
    	try
    	{
			// Returns 0 when the table is empty or when the query throws.
			Cursor cursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID,KEY_TIME_INTERVAL,KEY_DISTANCE_INTERVAL,KEY_SERVER_ADDR,
					KEY_SERVER_PORT,KEY_CALL_ON_PANIC,
					KEY_UNIQUE_ID,KEY_ACCELEROMETER_SPEED,KEY_LICENSE_ID,KEY_PHONE_TYPE,KEY_REGISTRATION}, null, null, null, null, null);
			
			if (cursor == null) 
			{
	     		return 0;
			} 
			else 
			{
				int count = cursor.getCount();
				cursor.close();
				return count;
			}
     	}
    	catch (Exception e)
    	{
    	}
    	return 0;
    }
    
    //---retrieves a particular record---
    public Cursor getRecordByRowID(String rowid) throws SQLException 
    {
    	try
		{
    		Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID, KEY_TIME_INTERVAL,KEY_DISTANCE_INTERVAL,KEY_SERVER_ADDR,KEY_SERVER_PORT,
                        KEY_CALL_ON_PANIC,KEY_UNIQUE_ID,KEY_ACCELEROMETER_SPEED,KEY_LICENSE_ID,KEY_PHONE_TYPE,KEY_REGISTRATION}, 
                        KEY_ROWID + "=?", new String[] {String.valueOf(rowid)},
                        null, null, null, null);
    		// Unlike the other getRecordByRowID methods, this one returns null when no row
    		// matches, and it returns a cursor only when one is already on the first row.
    		if (mCursor != null && mCursor.moveToFirst()!=false) 
    		{
    		  return mCursor;
    		}
    	}
    	catch(Exception e)
    	{
    	}
    	return null;
    }    
    
    public boolean exists(String id)
    {
        // "select 1" yields one row per match. _id has integer affinity, so the bound text id,
        // such as "5", is compared as the number 5.
        Cursor cursor = db.rawQuery("select 1 from " + DATABASE_TABLE + " where "+KEY_ROWID+"=?",new String[] { id });
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

	public String get_path()
	{
		// Gives the full file path, for example dataDir + "/databases/PreferenceDB". It relies on
		// the constructor having set DB_PATH.
		return DB_PATH+DATABASE_NAME;
	}
    
    //---checks whether the database file can be opened---
    public boolean checkDataBase()
	{
		// Only SQLiteException is caught here, so other exceptions from the open reach the caller.
		// A successful open is closed at once and reported as true.
		db = null;
		try
		{
			db = SQLiteDatabase.openDatabase(DB_PATH+DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
    	}
    	catch(SQLiteException sqle)
    	{
    	}
		if(db != null )
		{
			db.close();
		}
    	return db == null ? false : true;
    }
 

    public void createDataBase() 
    {
    	// Runs on the handle from open(), which must be called first. It drops and recreates the
    	// table, so all rows are lost.
    	db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        db.execSQL(DATABASE_CREATE);
    }
    
    public void deleteDB()
    {
		// Empties the table but keeps it. With AUTOINCREMENT, new ids continue after the highest
		// id used before.
		db.delete(DATABASE_TABLE, null, null);
    }
    
}
