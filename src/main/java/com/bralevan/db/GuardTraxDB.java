/*
 * Keeps a log of message rows, each with a status text and a date text, in an SQLite table with an
 * autoincrement id. The constructor sets the folder path, open() creates the helper and stores a
 * writable handle in the static db field shared by all instances, the record methods use it, and
 * close() releases it. Two count methods report the rows whose status is 0 and 1, and
 * getRecordByStatus returns one status's rows sorted by date. checkDataBase() replaces db with a
 * closed read-only handle, so open() must come after it.
 */
package com.bralevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class GuardTraxDB 
{
	// current_date is quoted: unquoted, SQLite reads it as today's date, not the column.
	public static final String KEY_ROWID = "_id",KEY_MESSAGE = "message",KEY_STATUS = "status",KEY_DATE = "\"current_date\"";
	 private Context context = null;
    private static final String DATABASE_NAME = "GuardTraxDB";
	private static String DB_PATH = "";
    private static final String DATABASE_TABLE = "guardtrax";
    private static final int DATABASE_VERSION = 1;
    /**
     * With AUTOINCREMENT, SQLite does not reuse ids after rows are deleted. All three data columns
     * are NOT NULL, so an insert with a null message, status or date fails.
     */
    private static final String DATABASE_CREATE =
        "create table " + DATABASE_TABLE + "(" + KEY_ROWID + " integer primary key autoincrement, "+ KEY_MESSAGE + " text not null,"+KEY_STATUS + " text not null ,"
        + KEY_DATE + " text not null);";
 
    private static DatabaseHelper dbHelper;
 	private static SQLiteDatabase db;

    public GuardTraxDB(Context ourcontext)
    {
       	context = ourcontext;
    	DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
     }

    //---checks whether the database file can be opened---
    public boolean checkDataBase()
	{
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
     * Unlike the helpers in the other classes, this constructor leaves DB_PATH alone; only the
     * outer constructor sets it. A version increase drops the log table and all its rows.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
        DatabaseHelper(Context context) 
        {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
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
    public GuardTraxDB open() throws SQLException 
    {
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

   //---insert a Data into the database---
    public long insertRecord(String message, String status, String date) 
    {
  	  // Wrapped so that an exception also yields -1, the same value insert returns on failure;
  	  // callers therefore only need to check for -1.
  	  try
   	  {
         ContentValues initialValues = new ContentValues();
         initialValues.put(KEY_MESSAGE, message);
         initialValues.put(KEY_STATUS, status);
         initialValues.put(KEY_DATE, date);
         return db.insert(DATABASE_TABLE, null, initialValues);
       }
       catch(Exception e)
       {
       }
       return -1;
    }

    //---deletes a particular record---
    public boolean deleteRecord(long rowId) 
    {
 	   try
 	   {
	        // Returns false both when no row has this id and when the delete throws.
	        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
 	   }
 	   catch(Exception e)
 	   {
            return false;
 	   }
     }

    //---deletes all the records---
    public void deleteDB()
    {
		db.delete(DATABASE_TABLE, null, null);
    }
  	
    //---closes the database---    
    public void close() 
    {
        dbHelper.close();
    }
    
    //---updates a data---
    public int UpdateRecord(long rowId, String status, String date ) 
    {
        ContentValues vals = new ContentValues();
        vals.put(KEY_STATUS, status);
        vals.put(KEY_DATE, date);
        // Only the status and date change; the message of the row stays as it was.
        return db.update(DATABASE_TABLE, vals, KEY_ROWID + "=" + rowId, null);
    }   

    //---retrieves all the records---
    public Cursor getallRecords() 
    {
        // There is no filter and no ORDER BY, so the row order is whatever SQLite returns.
        return db.query(DATABASE_TABLE, new String[] {
                KEY_ROWID, 
                KEY_MESSAGE,KEY_STATUS, KEY_DATE}, 
                null, 
                null, 
                null, 
                null,
                null);
    }

//---returns the number of records---
    public int getnumRecords() 
    {
        // Counts the rows through the full query above.
        return getallRecords().getCount();
    }

    //---counts the records with status 0---
    public int getNumLoggedData() 
    {
    	// The status column is declared text, so SQLite compares the literal 0 as the text '0';
    	// rows stored with status "0" match. DISTINCT merges nothing here because each row has a
    	// unique _id.
    	Cursor c = db.query(true, DATABASE_TABLE, new String[] {
                KEY_ROWID, 
                KEY_MESSAGE,KEY_STATUS, KEY_DATE}, 
                KEY_STATUS + "=" +0,
                null, 
                null, 
                null, 
                null,
                null);
        return c.getCount();
    }

    //---counts the records with status 1---
    public int getNumLoggedPhp() 
    {
		// Same query as getNumLoggedData, with status '1' instead of '0'.
		Cursor c = db.query(true, DATABASE_TABLE, new String[] {
                KEY_ROWID, 
                KEY_MESSAGE,KEY_STATUS, KEY_DATE}, 
                KEY_STATUS + "=" +1,
                null, 
                null, 
                null, 
                null,
                null);
        return c.getCount();
    }


    
    //---retrieves a particular record---
    public Cursor getRecordByMessage(String message) throws SQLException 
    {
    	try 
    	{ 
    		// Exact, case-sensitive match on the message. The cursor is moved to the first match
    		// and is empty when there is none.
    		Cursor mCursor = db.rawQuery ("Select * FROM "+ DATABASE_TABLE +" WHERE "+  KEY_MESSAGE + " = ?", new String[] {String.valueOf(message)});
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

  //---retrieves the records with a status, ordered by date---
    public Cursor getRecordByStatus(String status) throws SQLException 
    {
    	try 
    	{ 
    		// Rows are sorted on the date column as text, so the ordering is lexical: "10" sorts
    		// before "9".
    		Cursor mCursor =	db.query(true, DATABASE_TABLE, new String[] {
                KEY_ROWID, 
                KEY_MESSAGE,KEY_STATUS, KEY_DATE}, 
                KEY_STATUS + "=?",
                new String[] {String.valueOf(status)}, 
                null, 
                null, 
                KEY_DATE,
                null);
    		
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

}
