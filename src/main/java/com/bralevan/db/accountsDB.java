/*
 * Stores account rows, each with account, group id, email and license text, in one SQLite table
 * and offers insert, update, delete, lookups by account, group or id, distinct-column listing and
 * counts. The constructor fixes the folder path, open() creates or upgrades the table and stores a
 * writable handle in the static db shared by all instances, and close() releases it. Schema
 * version 4 has an upgrade path from version 3 that keeps existing rows; any other older version
 * is dropped and rebuilt. checkDataBase() puts a closed read-only handle into db, so open() must
 * follow it.
 */
package com.bralevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class accountsDB 
{
	/**
	 * These names serve both as SQL column names and as ContentValues keys. Their order matches
	 * the table's column order after _id.
	 */
	public static final String KEY_ROWID = "_id",KEY_ACCOUNT = "account",KEY_GROUPID = "groupid",KEY_EMAIL = "email",KEY_LICENSE = "license";
	
	private Context context = null;
    private static final String DATABASE_NAME = "accountsDataBase";
	private static String DB_PATH = "";
    private static final String DATABASE_TABLE = "accounts";
    private static final int DATABASE_VERSION = 4;
        /**
         * _id is an INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite assigns ids itself. A
         * freed highest id can be given out again.
         */
        private static final String DATABASE_CREATE = "CREATE TABLE "+DATABASE_TABLE+"("+KEY_ROWID+" INTEGER PRIMARY KEY, "+KEY_ACCOUNT+" TEXT,"+KEY_GROUPID+" TEXT,"+KEY_EMAIL+" TEXT,"+KEY_LICENSE+" TEXT);";

 	private static DatabaseHelper dbHelper;
 	private static SQLiteDatabase db;
    public accountsDB(Context ourcontext)
    {
       	context = ourcontext;
    	DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
    }

	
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

        /**
         * Upgrading from version 3 adds the license column, and existing rows get 'NA' in it. From
         * any other older version, such as 2, the table is dropped and recreated, which loses all
         * accounts.
         */
        @Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			if (oldVersion == 3) {
				db.execSQL("ALTER TABLE " + DATABASE_TABLE + " ADD COLUMN "
						+ KEY_LICENSE + " TEXT DEFAULT 'NA'");
			} else {
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
				onCreate(db);
			}
		}
    }
    
    //---opens the database---
    public accountsDB open() throws SQLException 
    {
        // On first use this creates the file and runs onCreate. An older file goes through
        // onUpgrade here.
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
    public long insertRecord(String col0, String col1, String col2, String col3) 
    {
    	ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_ACCOUNT, col0);
        initialValues.put(KEY_GROUPID, col1);
 		initialValues.put(KEY_EMAIL, col2);
 		initialValues.put(KEY_LICENSE, col3);
 		// col0 goes to account, col1 to groupid, col2 to email and col3 to license. The method
 		// returns the new id, or -1 on failure.
 		return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular record---
    public boolean deleteRecord_id(long rowId) 
    {
        // The id is appended to the WHERE text, so rowId 3 gives "_id=3".
        return db.delete(DATABASE_TABLE, KEY_ROWID + "=" + rowId, null) > 0;
    }

    //---deletes the records of an account---
    public boolean deleteRecord_value(String param) 
    {
		String cmd = KEY_ACCOUNT + "= ?";
  	  	// Deletes every row whose account column equals param, and returns true if any was
  	  	// removed.
  	  	return db.delete(DATABASE_TABLE, cmd, new String[] {String.valueOf(param)}) > 0;
    }
    
    //---updates a data---
    public int UpdateRecord(long rowId, String col0, String col1, String col2, String col3) 
    {
        ContentValues vals = new ContentValues();
        vals.put(KEY_ACCOUNT, col0);
        vals.put(KEY_GROUPID, col1);
 		vals.put(KEY_EMAIL, col2);
		vals.put(KEY_LICENSE, col3);
        // Overwrites all four data columns of row rowId, and returns the number of rows changed.
        return db.update(DATABASE_TABLE, vals, KEY_ROWID + "=" + rowId, null);
    }   

    //---retrieves a particular record---
    public Cursor getRecordByParameter(String param) 
    {
    	try
		{
			// Exact, case-sensitive match on the account column. The method returns null if the
			// query throws.
			String cmd = "SELECT * FROM "+DATABASE_TABLE+" WHERE "+  KEY_ACCOUNT + " = ?";
    		return db.rawQuery(cmd, new String[] {String.valueOf(param)});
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
			// SELECT * returns the columns in table order: _id, account, groupid, email, license.
			cursor = db.rawQuery("select * from " + DATABASE_TABLE, null);
		} 
		catch (Exception e) {
		}
		return cursor;
    }    

    //---retrieves a particular record---
    public Cursor getRecordByRowID(String rowid) throws SQLException 
    {
    	try
		{
    		// The cursor is moved to the first row; it is empty when the id does not exist.
    		Cursor mCursor =
                db.query(true, DATABASE_TABLE, new String[] {
                        KEY_ROWID, KEY_ACCOUNT,KEY_GROUPID,KEY_EMAIL,KEY_LICENSE}, 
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


    //---retrieves the distinct values of a column, given by name or by number 1-4---
    public Cursor getDistinctRecordByColumn(String col) 
    {
    	// Codes "1" to "4" are replaced by a column name. For example, "3" becomes email and
    	// builds "SELECT DISTINCT email from accounts". Any other string is used as the column
    	// name unchanged, and a name the table lacks makes rawQuery throw, so the method returns
    	// null.
    	String column = col;
    	if(column.equals("1"))
    	{
    		column = KEY_ACCOUNT;
    	}
    	if(column.equals("2"))
    	{
    		column = KEY_GROUPID;
    	}
    	if(column.equals("3"))
    	{
    		column = KEY_EMAIL;
    	}
    	if(column.equals("4"))
    	{
    		column = KEY_LICENSE;
    	}
    	try
    	{
    		String cmd = "SELECT DISTINCT "+column+" from "+DATABASE_TABLE;
    		return db.rawQuery(cmd,null);
    	}
    	catch(Exception e)
    	{
    	}
    	return null;
     }    

  //---retrieves the records of a group---
    public Cursor getRecordByAccountID(String id) 
    {
    	try
		{
			// The filter is on the groupid column, so every account in that group is returned.
			String cmd = "SELECT * FROM "+DATABASE_TABLE+" WHERE "+  KEY_GROUPID + " = ?";
    		return db.rawQuery(cmd, new String[] {String.valueOf(id)});
		}
		catch(Exception e)
		{
		}
    	return null;
    }    

    
    public void deleteDB()
    {
		// Removes every account row but keeps the table.
		db.delete(DATABASE_TABLE, null, null);
    }

    
    public int getNumRecords() 
    {
    	try
    	{
			// Counts by fetching all rows and then closing the cursor. It returns 0 for an empty
			// table or a failed query.
			Cursor cursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID,KEY_ACCOUNT,KEY_GROUPID,KEY_EMAIL,KEY_LICENSE}, null, null, null, null, null);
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
    		Cursor cursor = db.query(DATABASE_TABLE, new String[]{KEY_ROWID,KEY_ACCOUNT,KEY_GROUPID,KEY_EMAIL,KEY_LICENSE}, null, null, null, null, null);
    		if (cursor == null) 
    		{
        		return false;
    		}
			// Compares column 1, the account, with param, ignoring case, row by row. On an empty
			// table getString throws after moveToFirst fails, and the catch returns false.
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

    //---checks whether the database file can be opened---
    public boolean checkDataBase()
	{
		db = null;
		try
		{
			// Opens the file read-only only to test that it exists and can be read. Failure leaves
			// db null and the method returns false; on success the handle is closed and the method
			// returns true.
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

}
