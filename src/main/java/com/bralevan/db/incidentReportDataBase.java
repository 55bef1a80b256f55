/*
 * Keeps incident entries in one SQLite table: four text columns (type, name, code, qa) and an
 * integer row id, with insert, update, delete and several query methods. open() must run first. It
 * builds the helper, which creates the table on first use or drops and rebuilds it when the stored
 * version is older. It also puts the writable handle in static fields that every instance shares.
 * Each method that returns a cursor returns null when its query call throws, and the caller owns
 * and closes any cursor it gets back. checkDataBase probes the file separately, through the
 * directory the constructor computes.
 */
package com.bralevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class incidentReportDataBase {
    /**
     * Column names are shared by the create statement and every query; the row id column is named
     * _id, the name Android's CursorAdapter requires.
     */
    public static final String KEY_NAME = "name";
    public static final String KEY_CODE = "code";
    public static final String KEY_ROWID = "_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_QA = "qa";


    private static final String DATABASE_NAME = "irDataBase";
    private static final String DATABASE_TABLE = "icFiles";

    /**
     * Filled in by the constructor and the helper; checkDataBase joins it with DATABASE_NAME, so
     * the probe path lacks its directory until an instance exists.
     */
    private static String DB_PATH = "";

    /**
     * Raising this makes the next open() run onUpgrade, which drops the table and every row in it.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Every column except _id defaults to 'NA', but insertRecord always supplies all four, so a
     * null argument stores NULL, not 'NA'. INTEGER PRIMARY KEY makes _id the table's rowid,
     * assigned on insert.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_TABLE +
                    "(" + KEY_ROWID + " INTEGER PRIMARY KEY, " +
                    KEY_TYPE + " TEXT DEFAULT 'NA'," +
                    KEY_NAME + " TEXT  DEFAULT 'NA'," +
                    KEY_CODE + " TEXT  DEFAULT 'NA'," +
                    KEY_QA + " TEXT  DEFAULT 'NA'" +
                    ");";

    private final Context context;

    /**
     * Static, so every instance shares the helper and handle set by the latest open(); close() on
     * any instance closes that shared handle.
     */
    private static DatabaseHelper dbHelper;
    private static SQLiteDatabase db;

    /**
     * Only stores the context and computes DB_PATH; no database is touched until open() runs.
     */
    public incidentReportDataBase(Context ctx) {
        context = ctx;
        DB_PATH = context.getApplicationInfo().dataDir+ "/databases/";
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            DB_PATH = context.getApplicationInfo().dataDir+ "/databases/";
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // The old version is ignored: the table is dropped and created empty, so all stored
            // rows are lost.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    //---opens the database---
    public incidentReportDataBase open() throws SQLException
    {
        // getWritableDatabase creates the file and table on first use, runs onUpgrade if the
        // version rose, and throws SQLiteException if the database cannot be opened.
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    //---insert a record into the database---
    public long insertRecord(String type, String name, String code, String qa)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_NAME, name);
        initialValues.put(KEY_CODE, code);
        initialValues.put(KEY_QA, qa);
        // Returns the new row id, or -1 if SQLite rejects the row, because insert reports failure
        // that way instead of throwing.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular record---
    public boolean deleteRecord_id(long rowId)
    {
        // The long id is concatenated into the where clause; the result is true only if a row was
        // removed, so an unknown id gives false.
        return db.delete(DATABASE_TABLE, KEY_ROWID +
                "=" + rowId, null) > 0;
    }

    //---closes the database---
    public void close()
    {
        // Closes the shared handle, so every instance needs open() again before further calls.
        dbHelper.close();
    }
    //---updates a record---
    public int UpdateRecord(long rowId, String type, String name, String code, String qa)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_TYPE, type);
        args.put(KEY_NAME, name);
        args.put(KEY_CODE, code);
        args.put(KEY_QA, qa);
        // Overwrites all four text columns of the row with this id and returns the number of rows
        // changed, 0 when the id is absent.
        return db.update(DATABASE_TABLE, args,
                KEY_ROWID + "=" + rowId, null);
    }

    //---retrieves all the records---
    public Cursor getallRecords()
    {
        try {
            // Returns every column of every row; the caller must close the cursor.
            return db.rawQuery(
                    "select * from " + DATABASE_TABLE, null);
        } catch (Exception e){
            return null;
        }
    }

    //---retrieves a particular record---
    public Cursor getRecordByRowID(String mCalledRowId) throws SQLException
    {
        try {
            // A distinct query on the primary key yields at most one row; the id string is bound
            // as a parameter, not pasted into the SQL.
            Cursor mCursor =
                    db.query(true, DATABASE_TABLE, new String[]{
                                    KEY_ROWID, KEY_TYPE, KEY_NAME, KEY_CODE, KEY_QA},
                            KEY_ROWID + "=?", new String[]{String.valueOf(mCalledRowId)},
                            null, null, null, null);
            if (mCursor != null) {
                // If no row has this id, moveToFirst fails but the empty cursor is still returned,
                // so callers check getCount or the moveToFirst result themselves.
                mCursor.moveToFirst();
            }
            return mCursor;
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Codes 1 to 4 select type, name, code or qa; for example, code 2 runs SELECT DISTINCT name
     * from icFiles, one row per different name.
     */
    public Cursor getDistinctRecordByColumn(int mCol) {
        String sSearchColumn = "";
        if (mCol == 1) sSearchColumn = KEY_TYPE;
        if (mCol == 2) sSearchColumn = KEY_NAME;
        if (mCol == 3) sSearchColumn = KEY_CODE;
        if (mCol == 4) sSearchColumn = KEY_QA;
        try {
            String sQueryString = "SELECT DISTINCT " + sSearchColumn +
                    " from " + DATABASE_TABLE;
            return db.rawQuery(sQueryString, null);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Uses the same codes as getDistinctRecordByColumn, with the value bound as a parameter. The
     * match is exact and case-sensitive, so code 1 with 'Theft' finds only rows whose type is
     * exactly 'Theft'.
     */
    public Cursor getRecordByValue(int mCol, String mValue) {
        String sSearchColumn = "";
        if (mCol == 1) sSearchColumn = KEY_TYPE;
        if (mCol == 2) sSearchColumn = KEY_NAME;
        if (mCol == 3) sSearchColumn = KEY_CODE;
        if (mCol == 4) sSearchColumn = KEY_QA;
        try {
            String sQueryString = "SELECT * FROM " +
                    DATABASE_TABLE + " WHERE " +
                    sSearchColumn + " = ?";
            return db.rawQuery(sQueryString, new String[]{String.valueOf(mValue)});
        } catch (Exception e) {
            return null;
        }

    }

    //---deletes all records---
    public int deleteDB()
    {
        // Removes every row but keeps the table and its defaults.
        return db.delete(DATABASE_TABLE, null, null);
    }

    //Gets The number of records in the data base
    public int getNumRecords(){
        int nRecords;



        try {
            String[] columns = new String[]{KEY_ROWID, KEY_TYPE, KEY_NAME, KEY_CODE, KEY_QA};
            // Counts by running a full select and reading the cursor's row count; a null handle or
            // any other exception gives 0.
            Cursor cursor = db.query(DATABASE_TABLE, columns,
                    null, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            nRecords = cursor.getCount();
            cursor.close();

        } catch(Exception e) {
            nRecords = 0;
        }

        return nRecords;
    }


    /**
     * Walks every row instead of filtering in SQL, returning true at the first match. An empty
     * table, a null argument or any exception gives false.
     */
    public boolean exists(String type) {
        String[] columns = new String[]{KEY_ROWID, KEY_TYPE, KEY_NAME, KEY_CODE, KEY_QA};
        try {
            Cursor cursor = db.query(DATABASE_TABLE, columns,
                    null, null, null, null, null);
            if (cursor == null) {
                return false;
            }


            if (cursor.moveToFirst()) {
                do {
                    // Index 1 in this column list is the type column. The given type is compared
                    // against each row's type, ignoring case.
                    String rowType = cursor.getString(1);
                    if (rowType != null && rowType.equalsIgnoreCase(type)) {
                        cursor.close();
                        return true;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e){
            return false;
        }

        return false;
    }

    /**
     * Tests whether the file at DB_PATH plus DATABASE_NAME can be opened read-only, then closes it
     * straight away.
     */
    public boolean checkDataBase()
    {
        // This reuses the static db field, so afterwards the handle from open() is replaced by a
        // closed handle or by null; the other methods need open() again.
        db = null;
    	try
    	{
    		String myPath = DB_PATH + DATABASE_NAME;
    		db = SQLiteDatabase.openDatabase(myPath, null,
    				SQLiteDatabase.OPEN_READONLY);
    	}
    	catch (Exception e)
    	{
    		//database doesn't exist yet.
    	}

    	if (db != null)
    	{
    		db.close();
    	}
        // db still holds the closed reference, so non-null here means the open succeeded.
        return db != null;
    }

}
