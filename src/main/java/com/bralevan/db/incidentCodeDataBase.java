/*
 * Holds a list of text values in a single SQLite table keyed by an integer _id. It offers the same
 * operations as the file-name table, but with its own database and table names. The constructor
 * and the helper both set DB_PATH, and open() stores the writable handle in a static field that
 * every instance shares. All record methods use that handle, so open() must come first.
 * checkDataBase() replaces the handle with a read-only probe that it closes, so open() must run
 * again afterwards. Lookups swallow exceptions and report null, 0 or false instead.
 */
package com.bralevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class incidentCodeDataBase {
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_FILE_NAME = "filename";
	
	
	private static final String DATABASE_NAME = "icDataBase";
	private static final String DATABASE_TABLE = "icFiles";
	private static final int DATABASE_VERSION =1;

	/**
	 * _id INTEGER PRIMARY KEY is the rowid, assigned on insert.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE icFiles(_id INTEGER PRIMARY KEY, " +
			KEY_FILE_NAME + " TEXT);";
	 
	private static DatabaseHelper dbHelper;
	private static SQLiteDatabase db;
	private Context context;

	 /**
	  * Set by both the constructor and the helper; used only by checkDataBase.
	  */
	 private static String DB_PATH = "";

	public incidentCodeDataBase(Context ctx) {
		this.context = ctx; 
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
}
	
	public incidentCodeDataBase open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;	
}

    /**
     * The argument is stored in the single filename column. Returns the new _id, or -1 if the
     * insert fails.
     */
    public long insertRecord(String incidentCodeGUID){
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_FILE_NAME, incidentCodeGUID);
        
        return db.insert(DATABASE_TABLE, null, initialValues);
    	
    }
    /**
     * Concatenating a long keeps the where clause to digits. The result is true when a row was
     * removed.
     */
    public boolean deleteRecord_id(long rowId){ 
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    	}
 
    /**
     * Deletes every row whose stored value matches exactly, so duplicates go together.
     */
    public boolean deleteRecord_value(String value){ 
        return db.delete(DATABASE_TABLE, KEY_FILE_NAME + "= ?", new String[] { String.valueOf(value) }) > 0;
    	}
    public void deleteDB() {
		db.delete(DATABASE_TABLE, null, null);
	    }    
 	

    public void close(){
    	dbHelper.close();
    	}

    /**
     * Overwrites the stored value of one row. The result is 1 if that _id exists and 0 otherwise.
     */
    public int UpdateRecord(long rowId, String incidentCodeLID){
        ContentValues args = new ContentValues();
        args.put(KEY_FILE_NAME, incidentCodeLID);
       
        
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null);
    }

 	
    /**
     * Returns null rather than throwing if the query fails.
     */
    public Cursor getallRecords(){
		Cursor mCursor = null; 
		try {
			mCursor = db.rawQuery("select * from " + DATABASE_TABLE, null); }
		catch (Exception e) { }		
		return mCursor;
    }
    	

    /**
     * The key lookup yields at most one row. The cursor is moved to it so the caller can read
     * without stepping, and an unknown id gives an empty cursor.
     */
    public Cursor getRecordByRowID(String rowId) throws SQLException 
					{
    	try{ Cursor mCursor =
    	                db.query(true, DATABASE_TABLE, new String[] {
    	                		KEY_ROWID,
    	                		KEY_FILE_NAME},
    	                		KEY_ROWID + "=?", new String[] { String.valueOf(rowId) },
    	                        null, null, null, null);
    	        if (mCursor != null) {
    	                        mCursor.moveToFirst();
    	                }
    	        return mCursor;
    	   }
    	catch (Exception e) { return null; }
	}
    
	
    /**
     * Full query plus getCount; an exception before the count leaves the result at 0.
     */
    public int getNumRecords() {
  	  int numrows = 0;
  		try {
  		  Cursor mCursor = 
  		  db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_FILE_NAME },
  		  null, null, null, null,
  		  null);
  		  if (mCursor == null) { return 0;}
  		  else { 
  			  numrows = mCursor.getCount(); 
  			  mCursor.close(); }
  		 } 
  		catch (Exception e) {return numrows;}
  		return numrows; 
    }   
    
	
    /**
     * Scans all rows in Java and returns true at the first value equal to the argument ignoring
     * case. It returns false when none match or any exception is thrown.
     */
    public boolean exists(String value)
    	{
    	try{
    		Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_FILE_NAME },
      		   null, null, null, null,
      		   null);
	 
		if (mCursor == null) { return false; }
		 
	else{ 
			// test each value in db against name sought
		if (mCursor.moveToFirst()){
			do{
				// Column 1 of the projection is the filename column.
				String temp = mCursor.getString(1);
				if (temp.equalsIgnoreCase(value)){ 
					mCursor.close();
					return true; } 
				} while (mCursor.moveToNext());
		}
		}
    
    } catch (Exception e) { return false;}
	return false; 
    	}
    
    
    /**
     * Existence test by read-only open; a missing file makes openDatabase throw, so db stays null
     * and false is returned.
     */
    public boolean checkDataBase()
    { 
        boolean isExist = true;
        db = null;
       
        try
        {
            String myPath = DB_PATH + DATABASE_NAME;
            db = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        }
        catch(Exception e)
        {
        }
    
      // The closed probe handle stays in the static field shared with the record methods.
      if(db != null){ db.close(); }
      if(db == null){ isExist = false; }
        
        return isExist;
    }

	 private static class DatabaseHelper extends SQLiteOpenHelper{
	       DatabaseHelper(Context context){
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
	       }
	 
	        @Override
	        public void onCreate(SQLiteDatabase db) {
	            db.execSQL(DATABASE_CREATE);
	        }
	 
	        /**
	         * Any version change drops the table and its rows, then recreates it empty.
	         */
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 
	            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	            onCreate(db);
	        }
	       
   }    
	 
	 
}
