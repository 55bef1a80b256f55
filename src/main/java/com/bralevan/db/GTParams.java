/*
 * Stores parameter/value text pairs in one SQLite table and offers insert, update, delete, lookup
 * and count operations on it. A caller builds a GTParams with a Context, which fixes the database
 * folder, then calls open(); open() has the nested helper create or upgrade the table and stores a
 * writable handle in the static db field. Every record method runs against that handle until
 * close(). Because dbHelper and db are static, all instances share one connection, and the most
 * recent open() or checkDataBase() decides which handle they use. checkDataBase() puts a read-only
 * handle it has just closed into db, so open() must follow it before any record method runs.
 */
package com.bralevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class GTParams 
{
	/**
	 * These names are used both in the SQL strings and as ContentValues keys. _id is an INTEGER
	 * PRIMARY KEY, so SQLite assigns the row id when an insert leaves it out.
	 */
	public static final String KEY_ROWID = "_id",KEY_PARAMETER = "parameter",KEY_VALUE = "value";
	
	private Context context = null;
    private static final String DATABASE_NAME = "GTParamDataBase";
	/**
	 * Only checkDataBase reads this, as the folder part of the full file path, for example dataDir
	 * + "/databases/GTParamDataBase".
	 */
	private static String DB_PATH = "";
    private static final String DATABASE_TABLE = "gtparams";
    private static final int DATABASE_VERSION = 1;
    /**
     * Both data columns are plain TEXT with no NOT NULL, so null parameters or values are stored
     * rather than rejected.
     */
    private static final String DATABASE_CREATE = "CREATE TABLE "+DATABASE_TABLE+"("+KEY_ROWID+" INTEGER PRIMARY KEY, "+KEY_PARAMETER+" TEXT,"+KEY_VALUE+" TEXT);";
    private static DatabaseHelper dbHelper;
 	private static SQLiteDatabase db;

    public GTParams(Context ourcontext)
    {
       	context = ourcontext;
    	DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }

    //---checks whether the database file can be opened---
    public boolean checkDataBase()
	{
		// Opens the file read-only just to see whether it exists and is readable. Any exception,
		// such as a missing file, leaves db null and the method returns false. On success the
		// handle is closed at once, and true is returned.
		db = null;
		try
		{
			db = SQLiteDatabase.openDatabase(DB_PATH+DATABASE_NAME, null, SQLiteDatabase.OPEN_READONLY);
    	}
    	catch(Exception sqle)
    	{
    	}
		if(db != null )
		{
			db.close();
		}
    	return db == null ? false : true;
    }
	
    /**
     * The stored version is compared with DATABASE_VERSION (1). Raising that constant makes
     * onUpgrade drop and recreate the table, which discards every stored pair.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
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
    public GTParams open() throws SQLException 
    {
        // getWritableDatabase creates the file and runs onCreate the first time. The handle it
        // returns becomes the shared db that every record method uses.
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---    
    public void close() 
    {
        // Closes the helper's connection. Record methods called afterwards fail until open() is
        // called again.
        dbHelper.close();
    }
    
    //---insert a Data into the database---
    public long insertRecord(String parameter, String value) 
    {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_PARAMETER, parameter);
        initialValues.put(KEY_VALUE, value);
        // Returns the new row id, or -1 if SQLite rejects the insert.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular record---
    public boolean deleteRecord_id(long rowId) 
    {
        // The id is written straight into the WHERE text, so rowId 7 gives "_id=7". The result is
        // true when at least one row was removed.
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    //---deletes a particular record---
    public boolean deleteRecord_param_value(String param,String value) 
    {
	    boolean success=false;
 		try 
    	{
  		      
    	      // Both values are bound as arguments, so only rows matching both the parameter and
    	      // the value are deleted. An exception is shown to the user as a short Toast, and the
    	      // method then returns false.
    	      String cmd = KEY_PARAMETER + "= ?" + " AND "+KEY_VALUE + "= ?";
     	      if(db.delete(DATABASE_TABLE, cmd, new String[] {String.valueOf(param), String.valueOf(value)})>0)
    	      {
    	    	  success=true;
    	      }
    	} 
    	catch (Exception e)
    	{
    	   Toast.makeText(context, "Error: "+e, Toast.LENGTH_SHORT).show();
    	}
    	return success;    	
    }

    //---deletes the records of a parameter---
    public boolean deleteRecord_value(String param) 
    {
		String cmd = KEY_PARAMETER + "= ?";
  	  	// Deletes every row stored under this parameter, whatever its value. The result is true if
  	  	// any row went.
  	  	return db.delete(DATABASE_TABLE, cmd, new String[] {String.valueOf(param)}) > 0;
    }
    
  //---updates a data---
    public int UpdateRecord(long rowId, String parameter, String value) 
    {
        ContentValues vals = new ContentValues();
        vals.put(KEY_PARAMETER, parameter);
        vals.put(KEY_VALUE, value);
        // Returns how many rows changed, which is 0 when no row has this id.
        return db.update(DATABASE_TABLE, vals, KEY_ROWID + "=" + rowId, null);
    }   

      
  //---retrieves the distinct parameters---
    public Cursor getDistinctRecordByColumn(String col) 
    {
    	Cursor cursor = null;
		try {
			// Returns one row per distinct parameter name, or null if the query throws.
			cursor = db.rawQuery("SELECT DISTINCT "+KEY_PARAMETER+" from "
					+ DATABASE_TABLE, null);
		} catch (Exception e) {
		}
		return cursor;
    }    

  //---retrieves a particular record---
    public Cursor getRecordByParameter(String param) 
    {
    	try
		{
			String cmd = "SELECT * FROM "+DATABASE_TABLE+" WHERE "+  KEY_PARAMETER + " = ?";
    		// The '=' comparison uses SQLite's default binary collation, so the parameter must
    		// match with the same case.
    		return db.rawQuery(cmd, new String[] {String.valueOf(param)});
		}
		catch(Exception e)
		{
		}
    	return null;
    }    

    //---retrieves a specific record---
    public Cursor getRecordByParameterAndValue(String param,String value, boolean exact) 
    {
		try
		{
			String cmd;
			String[] args;
			// When exact is false, the value is wrapped in %, so "abc" matches "xabcy". SQLite's
			// LIKE ignores case for ASCII letters by default, and any % or _ inside value also
			// acts as a wildcard.
			if(exact==true)
			{
				cmd = "SELECT * FROM "+DATABASE_TABLE+" WHERE "+  KEY_PARAMETER + " = ? AND "+  KEY_VALUE + " = ?";
				args = new String[] {String.valueOf(param), String.valueOf(value)};
			}
			else
			{
				cmd = "SELECT * FROM "+DATABASE_TABLE+" WHERE "+  KEY_PARAMETER + " = ? AND "+  KEY_VALUE + " LIKE ?";
				args = new String[] {String.valueOf(param), "%" + value + "%"};
			}
    		return db.rawQuery(cmd, args);
		}
		catch(Exception e)
		{
		}
    	return null;
    }    
    
    //---retrieves all the records
    public Cursor getallRecords() 
    {    
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("select * from " + DATABASE_TABLE, null);
		} catch (Exception e) {
		}
		return cursor;
    }    

  //---retrieves a particular record---
    public Cursor getRecordByRowID(String rowid) throws SQLException 
    {
    	try
		{
    		// The query is distinct and keyed on the unique _id, so it gives at most one row.
    		// moveToFirst positions the cursor so callers can read columns directly; when no row
    		// matches, the returned cursor is empty.
    		Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID, KEY_PARAMETER,KEY_VALUE}, 
                        KEY_ROWID + "=?", new String[] {String.valueOf(rowid)},
                        null, null, null, null);
    		if (mCursor != null) 
    		{
    			mCursor.moveToFirst();
    		}
    		return mCursor;
    	}
    	catch(Exception e)
    	{
    	}
    	return null;
    }    

    public void deleteDB()
    {
		// Removes all rows but keeps the table, so open() still works afterwards.
		db.delete(DATABASE_TABLE, null, null);
    }
 
    public int getNumRecords() 
    {
    	try
    	{
			// Counts by fetching every row and closing the cursor. A return of 0 means either an
			// empty table or a failed query.
			Cursor cursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID,KEY_PARAMETER,KEY_VALUE}, null, null, null, null, null);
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
    
    public boolean exists(String param)
    {
    	try 
    	{
    		Cursor cursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID,KEY_PARAMETER,KEY_VALUE}, null, null, null, null, null);
    		if (cursor == null) 
    		{
        		return false;
    		}
			// Walks every row and compares column 1, the parameter, ignoring case. On an empty
			// table moveToFirst fails, getString then throws, and the catch turns that into false.
			cursor.moveToFirst();
   			do
	   	    {
   				if(cursor.getString(1).equalsIgnoreCase(param))
	   			{
	   				cursor.close();
		    		return true;
	   			}
	   	    }
			while(cursor.moveToNext());
    	}
    	catch (Exception e)
    	{
    	}
    	return false;
    }
}
