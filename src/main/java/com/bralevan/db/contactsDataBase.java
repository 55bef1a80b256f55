/*
 * Keeps contacts in one SQLite table: an integer _id key, three name parts and three phone
 * numbers. It returns them as Cursors, counts or booleans. open() builds the nested helper and
 * stores the writable handle in a static field that all instances share. Insert, update, delete
 * and the lookups all use that handle, so open() must come first. checkDataBase() overwrites the
 * handle with a read-only probe that it closes, so open() is needed again afterwards. Most read
 * methods swallow exceptions and return null, false or 0, so callers must check for those values
 * instead of catching errors.
 */
package com.bralevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class contactsDataBase {
	
	public static final String KEY_ROWID = "_id";
	public static final String KEY_NAME_LAST = "nameLast";
	public static final String KEY_NAME_FIRST = "nameFirst";
	public static final String KEY_NAME_MIDDLE = "nameMiddle";
	public static final String KEY_PHONE_NUM_1 = "phoneNumber1";
	public static final String KEY_PHONE_NUM_2 = "phoneNumber2";
	public static final String KEY_PHONE_NUM_3 = "phoneNumber3";
	
	
	private static final String DATABASE_NAME = "contactsDB";
	private static final String DATABASE_TABLE = "contacts";
	private static final int DATABASE_VERSION =1;

	/**
	 * _id INTEGER PRIMARY KEY is SQLite's rowid, so insert() fills it automatically and returns
	 * it.
	 */
	private static final String DATABASE_CREATE =
			"CREATE TABLE contacts(_id INTEGER PRIMARY KEY, " +
			KEY_NAME_LAST + " TEXT," +
			KEY_NAME_FIRST + " TEXT," +
			KEY_NAME_MIDDLE + " TEXT," +
			KEY_PHONE_NUM_1 + " TEXT," +
			KEY_PHONE_NUM_2 + " TEXT," +
			KEY_PHONE_NUM_3 + " TEXT);";
	 
	private static DatabaseHelper dbHelper;
	private static SQLiteDatabase db;
	private Context context;

	 /**
	  * Set by the constructor and the helper; checkDataBase builds the file path from it.
	  */
	 private static String DB_PATH = "";

	public contactsDataBase(Context ctx) {
		this.context = ctx; 
        DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
}
	
	public contactsDataBase open() throws SQLException {
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;	
}

    /**
     * Columns have no NOT NULL constraint, so null arguments are stored as NULL. Returns the new
     * _id, or -1 on failure.
     */
    public long insertRecord(String nameLast, String nameFirst, String nameMiddle, String phoneNumber1, String phoneNumber2, String phoneNumber3){
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME_LAST, nameLast);
        initialValues.put(KEY_NAME_FIRST, nameFirst);
        initialValues.put(KEY_NAME_MIDDLE, nameMiddle);
        initialValues.put(KEY_PHONE_NUM_1, phoneNumber1);
        initialValues.put(KEY_PHONE_NUM_2, phoneNumber2);
        initialValues.put(KEY_PHONE_NUM_3, phoneNumber3);

        return db.insert(DATABASE_TABLE, null, initialValues);
    	
    }
    /**
     * rowId is a long, so only digits are placed into the where clause. Returns true when at least
     * one row was removed.
     */
    public boolean deleteRecord_id(long rowId){ 
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    	}
 
    /**
     * Deletes every contact whose last name equals value exactly, so two "Smith" rows are both
     * removed.
     */
    public boolean deleteRecord_value(String value){ 
        return db.delete(DATABASE_TABLE, KEY_NAME_LAST + "= ?", new String[] { String.valueOf(value) }) > 0;
    	}
    public void deleteDB() {
		db.delete(DATABASE_TABLE, null, null);
	    }    
 	

    public void close(){
    	dbHelper.close();
    	}

    /**
     * Replaces all six fields of the row with this _id. Because _id is the primary key, the result
     * is 1 when the row exists and 0 otherwise.
     */
    public int UpdateRecord(long rowId, String nameLast, String nameFirst, String nameMiddle, String phoneNumber1, String phoneNumber2, String phoneNumber3){
        ContentValues args = new ContentValues();
        args.put(KEY_NAME_LAST, nameLast);
        args.put(KEY_NAME_FIRST, nameFirst);
        args.put(KEY_NAME_MIDDLE, nameMiddle);
        args.put(KEY_PHONE_NUM_1, phoneNumber1);
        args.put(KEY_PHONE_NUM_2, phoneNumber2);
        args.put(KEY_PHONE_NUM_3, phoneNumber3);

        
		return db.update(DATABASE_TABLE, args, KEY_ROWID + "=" + rowId, null);
    }

 	/**
 	 * Exact match on phoneNumber1. Returns null if the query throws.
 	 */
 	public Cursor getRecordByParameter(String phoneNumber1) {
 		
 		try {
 			String sSQL = "SELECT * FROM " + DATABASE_TABLE + " WHERE phoneNumber1 = ?";
 			return db.rawQuery(sSQL, new String[] { String.valueOf(phoneNumber1) }); }
 			catch (Exception e) { return null; }
 		}
 	
    /**
     * Returns null rather than throwing when the query fails, for example before open().
     */
    public Cursor getAllRecords(){
		Cursor mCursor = null; 
		try {
			mCursor = db.rawQuery("select * from " + DATABASE_TABLE, null); }
		catch (Exception e) { }		
		return mCursor;
    }
    	

    /**
     * A distinct query on the primary key yields at most one row. moveToFirst lets the caller read
     * it directly; for an unknown id the cursor is empty and moveToFirst returns false, which is
     * ignored.
     */
    public Cursor getRecordByRowID(String rowId) throws SQLException 
					{
    	try{ Cursor mCursor =
    	                db.query(true, DATABASE_TABLE, new String[] {
    	                		KEY_ROWID,
    	    	                KEY_NAME_LAST,
    			                KEY_NAME_FIRST,
    			                KEY_NAME_MIDDLE,
    			                KEY_PHONE_NUM_1,
    	                        KEY_PHONE_NUM_2,
    	                        KEY_PHONE_NUM_3}, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) },
    	                        null, null, null, null);
    	        if (mCursor != null) {
    	                        mCursor.moveToFirst();
    	                }
    	        return mCursor;
    	   }
    	catch (Exception e) { return null; }
	}
    	

	/**
	 * "1" to "4" map to last, first and middle name and phoneNumber1. Other text is used as the
	 * column name unchanged. Unlike the make/model version, the rows are not sorted.
	 */
	public Cursor getDistinctRecordByColumn(String columnNum) {
		if (columnNum.equals("1")) { columnNum = KEY_NAME_LAST; }
		if (columnNum.equals("2")) { columnNum = KEY_NAME_FIRST; }
		if (columnNum.equals("3")) { columnNum = KEY_NAME_MIDDLE; }
		if (columnNum.equals("4")) { columnNum = KEY_PHONE_NUM_1; }
				
        try {
        	String sSQL = "SELECT DISTINCT " + columnNum + " from " + DATABASE_TABLE ;
			return db.rawQuery(sSQL, null);
		}
		catch (Exception e) { return null; }
	
	}
	
    /**
     * Counts by loading all rows and reading getCount; 0 if the query throws.
     */
    public int getNumRecords() {
  	  int numrows = 0;
  		
  		  try {
  		  Cursor mCursor = 
  		  db.query(DATABASE_TABLE, new String[] { KEY_ROWID, KEY_NAME_LAST,
  				KEY_NAME_FIRST, 
  		           KEY_NAME_MIDDLE, KEY_PHONE_NUM_1, KEY_PHONE_NUM_2, KEY_PHONE_NUM_3 },
  		  null, null, null, null,
  		  null);
  		  
  		  
  		  if (mCursor == null) { return 0;}
  		
  		  else { numrows = mCursor.getCount(); mCursor.close(); }
  		  
    } catch (Exception e) {return numrows;}
    
    return numrows; 
}
	
    /**
     * Scans every row in Java rather than filtering in SQL and returns true at the first
     * case-insensitive match.
     */
    public boolean exists(String value)
    {
    	try{
	Cursor mCursor = db.query(DATABASE_TABLE, new String[] {
			KEY_ROWID, KEY_NAME_LAST,
  		           KEY_NAME_FIRST, 
  		           KEY_NAME_MIDDLE, KEY_PHONE_NUM_1, KEY_PHONE_NUM_2, KEY_PHONE_NUM_3 },
  		  null, null, null, null,
  		  null);

	 
		if (mCursor == null) { return false; }
		 
	else{ 
		// test each value in db against name sought
	         if (mCursor.moveToFirst())
	              {
	                 do{
	                	 // Index 5 in the projection above is phoneNumber2 (_id is 0), so the
	                	 // comparison is against the second phone number.
	                	 String temp = mCursor.getString(5);
	                	 if (temp != null && temp.equalsIgnoreCase(value)){ 
	                		 mCursor.close();
	                		 return true; 
	                	 } 
	                     }while (mCursor.moveToNext());
	            }
	         mCursor.close();
	 
		}
	
    	} catch (Exception e) { return false;}
	return false; 
	}
 
	
    /**
     * Read-only open used only as an existence test; any exception leaves db null and gives false.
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
    
      // The closed probe handle stays in the shared db field.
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
	         * Dropping on a version change discards all stored contacts.
	         */
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 
	            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
	            onCreate(db);
	        }
	       
   }    
	 
}
