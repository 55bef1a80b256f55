/*
 * Keeps plate records (state, license plate, first and last date, violation count) in one SQLite
 * table named traffic, with every column stored as text. open() builds a DatabaseHelper and a
 * writable connection and stores both in static fields, so all instances share one connection and
 * the record methods work only after open() has run. close() closes that helper. checkDataBase()
 * reuses the same static handle for a read-only probe that it then closes, so open() must run
 * again before further record calls.
 */
package com.bralevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class trafficDataBase 
{
	//Table Name  
    private static final String DATABASE_TABLE = "traffic";  
    //Database Name  
    private static final String DATABASE_NAME = "trafficDB";  
    //Database Version  
    private static final int DATABASE_VERSION = 1;
    //Database path
    private static String DB_PATH = "";
    //Context
    private Context context = null;
	//-------------------------------------------------------------
    //Table fields
    //-------------------------------------------------------------
    public static final String KEY_ROWID = "_id";
    public static final String KEY_STATE = "state"; 
    public static final String KEY_LICENSE_PLATE = "license";
    public static final String KEY_DATE_FIRST = "datefirst";
    public static final String KEY_DATE_LAST = "datelast";
    /**
     * Violation counts are stored as text, so the database compares and sorts them as strings, and
     * "10" sorts before "9".
     */
    public static final String KEY_NUMBER_VIOLATIONS = "violations";
    //Creation query
    private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + "(" +
            KEY_ROWID + " integer primary key autoincrement, " +
	        KEY_STATE + " text not null," +
	        KEY_LICENSE_PLATE + " text not null," +
	        KEY_DATE_FIRST + " text not null," +
	        KEY_DATE_LAST + " text not null," +
	        KEY_NUMBER_VIOLATIONS + " text not null);" ;

	/**
	 * Static, so a second open() from any instance replaces the helper and connection that the
	 * other instances use.
	 */
	private static DatabaseHelper dbHelper = null;
	private static SQLiteDatabase db = null;

    //Constructor
	//--------------------------------------------------------------  
    public trafficDataBase(Context ctx)
    {
    	context = ctx;
	    // DB_PATH is static as well and is set the same way by the helper constructor; only
	    // get_path() reads it.
	    DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }
	//--------------------------------------------------------------  	
	// Open DB   
	//--------------------------------------------------------------  
	public trafficDataBase open() throws SQLException 
	{        	
		dbHelper = new DatabaseHelper(context);
		// On the first open, getWritableDatabase runs the helper's onCreate, which builds the
		// table.
		db = dbHelper.getWritableDatabase();
		return this; 
	}
	//--------------------------------------------------------------  
	//Insert record 
	//--------------------------------------------------------------  
	public long insertRecord(String _state, String _licenseplate,String _datefirst,String _datelast,String _numviolations)
	{ 
		ContentValues initialValues = new ContentValues(); 
		initialValues.put(KEY_STATE, _state );
		initialValues.put(KEY_LICENSE_PLATE, _licenseplate );
		initialValues.put(KEY_DATE_FIRST, _datefirst );
		initialValues.put(KEY_DATE_LAST, _datelast );
		initialValues.put(KEY_NUMBER_VIOLATIONS, _numviolations );

        // Every column is NOT NULL, so a null argument makes the insert fail. In that case insert
        // returns -1 instead of the new _id.
        return db.insert(DATABASE_TABLE, null, initialValues);
	}
	//--------------------------------------------------------------  
	//Delete record
	//--------------------------------------------------------------  
	public boolean deleteRecord(long rowId) 
	{ 
		// rowId is a long, so the string built here can only be a number, for example "_id=7". The
		// result is true only if a row was removed.
		return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0; 
	} 
	//----------------------------------------------------------------
	//Delete db
	//----------------------------------------------------------------
    public void deleteDB()
    {
	    // Removes every row but keeps the table and its schema.
	    db.delete(DATABASE_TABLE, null, null);
    }
	//----------------------------------------------------------------
	//close db
	//----------------------------------------------------------------
    public void close()
    {
        // Closing the helper also closes the connection it opened, so db cannot be used until
        // open() runs again.
        dbHelper.close();
    }
    //--------------------------------------------------------------  
    // Update    
    //--------------------------------------------------------------  
    public int UpdateRecord(long logNum, String _state, String _licenseplate,String _datefirst,String _datelast,String _numviolations) 
    {  
        // The result is the number of rows changed, which is 0 when
        // logNum matches no row. All five columns are overwritten, so no argument may be null.
        ContentValues  initialValues = new ContentValues();  
        initialValues.put(KEY_STATE, _state );
    	initialValues.put(KEY_LICENSE_PLATE, _licenseplate );
    	initialValues.put(KEY_DATE_FIRST, _datefirst );
    	initialValues.put(KEY_DATE_LAST, _datelast );
    	initialValues.put(KEY_NUMBER_VIOLATIONS, _numviolations );
        return db.update(DATABASE_TABLE, initialValues, KEY_ROWID + "=" + logNum, null);
    }
    //----------------------------------------------------------------
    //Get Parameter query
    //----------------------------------------------------------------
    public Cursor getRecordByParameter(String plate)
    {
	    try{
    		String sql = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_LICENSE_PLATE + " = ?";
	    	// String.valueOf turns a null plate into the text "null", which matches only rows
	    	// whose license is literally "null". Any error returns null instead of a cursor, so
	    	// callers must check for null and close the cursor.
	    	return db.rawQuery( sql , new String[]{ String.valueOf(plate) } );
	    }
	    catch (Exception e) {return null;}
    }
    //--------------------------------------------------------------  
    // Get all records
    //--------------------------------------------------------------  
	public Cursor getallRecords()
	{ 
		// Returns every row with no filter or order; the caller owns the cursor and must close it.
		return db.query(DATABASE_TABLE, new String[] { 
				KEY_ROWID, 
				KEY_STATE,
				KEY_LICENSE_PLATE,
				KEY_DATE_FIRST,
				KEY_DATE_LAST,
				KEY_NUMBER_VIOLATIONS},
				null, 
				null, 
				null, 
				null, 
				null); 
	} 	
	//----------------------------------------------------------------
	//Get Number of records
	//----------------------------------------------------------------
	public int getNumRecords()
	{
		int mCount = 0;
		try 
		{
			// The count comes from loading all rows and reading the cursor size. If an exception
			// occurs, the method returns 0 and that exception is discarded.
			Cursor cursor = db.query(DATABASE_TABLE, new String[] { 
					KEY_ROWID, 
					KEY_STATE,
					KEY_LICENSE_PLATE,
					KEY_DATE_FIRST,
					KEY_DATE_LAST,
					KEY_NUMBER_VIOLATIONS},
					null, 
					null, 
					null, 
					null, 
					null);
			
			if(cursor == null) return 0;
			mCount = cursor.getCount();
			cursor.close();
		}
		catch (Exception e) {} 
        return mCount;
	}
	//--------------------------------------------------------------  
	//Get Row Based record      
	//--------------------------------------------------------------  
	public Cursor getRecordByRowID(String rid) throws SQLException 
	{ 
		try{ 
			// rid is placed directly into the WHERE text, so it must be a numeric id string such
			// as "12". distinct is true, but _id is unique, so it changes nothing here.
			Cursor mCursor = db.query( true, 
					DATABASE_TABLE, 
					new String[] {
							KEY_ROWID,
							KEY_STATE,
							KEY_LICENSE_PLATE,
							KEY_DATE_FIRST,
							KEY_DATE_LAST,
							KEY_NUMBER_VIOLATIONS},
						KEY_ROWID + "=" + rid, 
						null, 
						null, 
						null, 
						null, 
						null); 
		
			// The cursor is returned already on its first row. No match or any error gives null.
			if (mCursor != null && mCursor.moveToFirst()) return mCursor; 
		}
		catch (Exception e) {return null;} 
		return null; 
	}
   //----------------------------------------------------------
   //Check if record exist
   //----------------------------------------------------------
   public boolean exists(String rid ) 
   {
	   // Here rid is bound as a parameter. The query selects the constant 1 for each matching row,
	   // so only the row count matters.
	   Cursor cursor = db.rawQuery("select 1 from " + DATABASE_TABLE + " where " + KEY_ROWID + "=?", new String[]{rid});
	   boolean exists = (cursor.getCount() > 0);
	   cursor.close();
	   return exists;
   }
    //----------------------------------------------------------
    //Get Path
    //----------------------------------------------------------
    public String get_path() { return DB_PATH + DATABASE_NAME; }
	//---------------------------------------------------------
	//Query the current data base
	//---------------------------------------------------------
	public boolean checkDataBase() 
	{ 
		// This overwrites the shared static connection, not a local one.
		db = null;
		try { db = SQLiteDatabase.openDatabase( get_path() , null, SQLiteDatabase.OPEN_READONLY); }
	    catch (SQLiteException e) { }
	    // Opening succeeds only if the database file exists at get_path(). The probe is closed
	    // right away, and the result depends only on whether opening worked.
	    if( db != null ) db.close(); 
	    return db != null ? true : false; 
	}	 	
	//----------------------------------------------------------------
	//Create data base
	//----------------------------------------------------------------
	public void createDataBase()
	{
	    // Dropping and recreating the table discards all rows. It uses the shared connection, so
	    // open() must have run first.
	    db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);  
	    db.execSQL(DATABASE_CREATE);
	}
	//----------------------------------------------------------------
	//DataBase Helper
	//----------------------------------------------------------------
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {  
        DatabaseHelper(Context context)
        {  	
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        }  
        //---------------------------------------------------------
        // Create database (If not exist)
        //---------------------------------------------------------
        @Override  
        public void onCreate(SQLiteDatabase db)  
        {  
            // SQLiteOpenHelper calls this once, when the database file has no stored version.
            db.execSQL(DATABASE_CREATE);  
        }  
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
        {    
            // Called when DATABASE_VERSION is higher than the stored version; every row is lost
            // because the table is rebuilt empty.
            db.execSQL("DROP TABLE IF EXISTS "+DATABASE_TABLE);  
            onCreate(db);
        }  
    }
}
