/*
 * Stores pairs of car make and model text in one SQLite table and returns them as Cursors for
 * listing and filtering. A caller builds it with a Context and calls open(), which creates the
 * nested helper and keeps the writable handle. After that the caller can insert, count, list the
 * distinct values of one column, or list the models of one make. The helper and handle are static,
 * so every instance shares the connection opened last, and close() closes it for all of them.
 * checkDataBase() reuses the same static field for its probe and leaves it closed, so open() must
 * run again after it.
 */
package com.bralevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class autoMakeModelDB {
	
	public static final String KEY_MAKE = "make";
	public static final String KEY_MODEL = "model";

	
	private static final String DATABASE_NAME = "autoDB";
	private static final String DATABASE_TABLE = "makemodel";
	private static final int DATABASE_VERSION =1;

	/**
	 * Both columns are NOT NULL, so inserting a null make or model makes insert() return -1 rather
	 * than add a row.
	 */
	private static final String DATABASE_CREATE =
			"create table " + DATABASE_TABLE + "(" +
			KEY_MAKE +  " text not null," +
			KEY_MODEL + " text not null);";
	 
	/**
	 * Static fields: opening through one instance replaces the connection that every other
	 * instance uses.
	 */
	private static DatabaseHelper dbHelper;
	private static SQLiteDatabase db;
	private Context context;

	 /**
	  * Filled with the app's data directory plus "/databases/" by the constructor and again by the
	  * helper; checkDataBase appends DATABASE_NAME to it.
	  */
	 private static String DB_PATH = "";

	public autoMakeModelDB(Context ctx) {
		this.context = ctx; 
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
	}
	
	/**
	 * Each call builds a new helper. getWritableDatabase creates the file and runs onCreate the
	 * first time, and returning this allows new autoMakeModelDB(ctx).open().
	 */
	public autoMakeModelDB open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;	
}

    /**
     * Returns the new row id, or -1 when the insert fails.
     */
    public long insertRecord(String make, String model){
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_MAKE, make);
        initialValues.put(KEY_MODEL, model);

        return db.insert(DATABASE_TABLE, null, initialValues);
    	
    }
    
        public void deleteDB() {
    		db.delete(DATABASE_TABLE, null, null);
    	    }    
 	

    public void close(){
    	dbHelper.close();
    	}
    
	/**
	 * "1" becomes make and "2" becomes model; any other text goes into the SQL unchanged as the
	 * column name. With rows (Ford, Focus) and (Ford, Fiesta), "1" yields one row, Ford, and "2"
	 * yields Fiesta then Focus. On an error it shows a short Toast and returns null.
	 */
	public Cursor getDistinctRecordByColumn(String columnNum) {
		if (columnNum.equals("1")) { columnNum = KEY_MAKE; }
		if (columnNum.equals("2")) { columnNum = KEY_MODEL; }
				
        try {
        	String sSQL = "SELECT DISTINCT " + columnNum + " FROM " + DATABASE_TABLE + " ORDER BY " + columnNum + " ASC" ;
			return db.rawQuery(sSQL, null);
		}
		catch (Exception e) { Toast.makeText(context, "DB Error: " +e , Toast.LENGTH_SHORT).show(); return null; }
	
	}
	
	
	/**
	 * The make is bound as a parameter, so quotes in it are matched literally. A null make becomes
	 * the text "null" through String.valueOf.
	 */
	public Cursor getModelsByMake(String make) {
        try {
        	String sSQL = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_MAKE + " = ? ORDER BY " + KEY_MODEL + " ASC" ;
			return db.rawQuery(sSQL, new String[] { String.valueOf(make) });
		}
		catch (Exception e) { Toast.makeText(context, "DB Error: " +e , Toast.LENGTH_SHORT).show(); return null; }
	
	}
	
    public Cursor getallRecords(){
        return db.query(DATABASE_TABLE, new String[] {
                KEY_MAKE,
                KEY_MODEL},
                null, null, null, null, null);
    }
    
	
    /**
     * Counts by querying every row and reading getCount. If the query throws, the result is 0.
     */
    public int getNumRecords() {
		  int numrows = 0;
			
			  try {
			  Cursor mCursor =
			  db.query(DATABASE_TABLE, new String[] {KEY_MAKE,KEY_MODEL}
			  , null,
			  null, null, null, null);
			  
			  
			  if (mCursor == null) { return 0;}
			  
			  else { numrows = mCursor.getCount(); mCursor.close(); }
			  
	  } catch (Exception e) {return numrows;}
	  
	  return numrows; 
	  }
	
    
    public String get_path() { return DB_PATH+DATABASE_NAME; }

	
	/**
	 * Opens the file read-only only to see whether it exists. If openDatabase throws, db stays
	 * null and the result is false.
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
		catch(SQLiteException e)
		{
		}
		
		// The probe handle is closed but stays in the shared field, so later queries need a fresh
		// open().
		if(db != null){ db.close(); }
		
		if(db == null){ isExist = false; }
		return isExist;
	}
	
	//drop the table and create it again empty
	public void createDataBase()
	{
		// Needs an open writable handle. It removes all rows and rebuilds the table from
		// DATABASE_CREATE.
		db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
		db.execSQL(DATABASE_CREATE);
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
	         * Version changes drop the table with all its data before recreating it empty.
	         */
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 
	            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	            onCreate(db);
	        }
	       
   }    
	 
}
