/*
 * Records events as five text columns (officer, event type, code, date and time) in one SQLite
 * table. Callers construct it, call open() to set the shared static writable handle through the
 * nested helper, then insert, list all rows, filter by event type, count or clear. The table has
 * no declared key, so rows can be told apart only by their contents. checkDataBase() probes the
 * file read-only through the same static handle and leaves it closed, so open() must be called
 * again afterwards.
 */
package com.bralevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class eventsDataBase {
	
	public static final String KEY_OFFICER_NAME = "officerName";
	public static final String KEY_EVENT_TYPE = "eventType";
	public static final String KEY_CODE = "code";
	public static final String KEY_DATE = "date";
	public static final String KEY_TIME = "time";

	
	
	private static final String DATABASE_NAME = "eventsDB";
	private static final String DATABASE_TABLE = "events";
	private static final int DATABASE_VERSION =1;

	/**
	 * No primary key is declared, so SQLite's hidden rowid is the only row identity, and it is
	 * what insert() returns.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE events( " +
			KEY_OFFICER_NAME + " TEXT," +
			KEY_EVENT_TYPE + " TEXT," +
			KEY_CODE + " TEXT," +
			KEY_DATE + " TEXT," +
			KEY_TIME + " TEXT);";
	 
	private static DatabaseHelper dbHelper;
	private static SQLiteDatabase db;
	private Context context;

	 private static String DB_PATH = "";

	public eventsDataBase(Context ctx) {
		this.context = ctx; 
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
}
	
	public eventsDataBase open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;	
}

    /**
     * All values are stored as TEXT, so date and time order as strings rather than as time values.
     * Returns -1 if the insert fails.
     */
    public long insertRecord(String officerName, String eventType, String code, String date, String time){
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_OFFICER_NAME, officerName);
        initialValues.put(KEY_EVENT_TYPE, eventType);
        initialValues.put(KEY_CODE, code);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_TIME, time);

        return db.insert(DATABASE_TABLE, null, initialValues);
    	
    }
    
    public void close()
    	{ dbHelper.close();
    	}
    
 	/**
 	 * Exact, case-sensitive match on eventType. Returns null when the query throws.
 	 */
 	public Cursor getRecordsByEvent(String event) 
 		{ 		
 			try 
 			{
 				String sSQL = "SELECT * FROM " + DATABASE_TABLE + " WHERE " + KEY_EVENT_TYPE +" = ?";
 				return db.rawQuery(sSQL, new String[] { String.valueOf(event) });
 			}
 			catch (Exception e) { return null; }
 		}
    	
    /**
     * Returns null instead of a Cursor when the query fails.
     */
    public Cursor getAllRecords()
		{
    	Cursor mCursor = null; 
    	try 
    	   {
		   mCursor = db.rawQuery("select * from " + DATABASE_TABLE, null); 
    	   }
    	catch (Exception e) { }		
    	return mCursor;
		}
    
    /**
     * Removes every row but keeps the table and file.
     */
    public void deleteDB() 
	{ 
    	db.delete(DATABASE_TABLE, null, null);
    }
    
    /**
     * Counts through a full query and getCount; 0 when the query fails.
     */
    public int getNumRecords() 
		{
		  	int numrows = 0;
    		try 
    		  {
  		  	Cursor mCursor = db.query(DATABASE_TABLE, new String[] { KEY_OFFICER_NAME, KEY_EVENT_TYPE, KEY_CODE, KEY_DATE, KEY_TIME },  null, null, null, null,null);
   		  
  		  	if (mCursor == null) { return 0;}
  		
  		  	else { numrows = mCursor.getCount(); mCursor.close(); }
  		  
    		 } 
    		catch (Exception e) {return numrows;}
    
    		return numrows; 
		}
	
    	/**
    	 * Existence check: openDatabase throws when the file is missing, which leaves db null and
    	 * the result false.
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
	         * A version bump drops all events before recreating the table.
	         */
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 
	            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	            onCreate(db);
	        }
	       
   }    
	 
}
