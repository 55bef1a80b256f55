/*
 * Keeps officer records in one SQLite table keyed by an integer id: last, first and middle name,
 * officer id, user name and password, all nullable text. open() must run first. It stores the
 * helper and writable handle in static fields that every instance shares. Rows can be read by row
 * id, by the officer id column or as the distinct values of one column, checked by user name
 * through exists, and deleted by row id or by last name. Each method that returns a cursor returns
 * null when its query throws, while inserts, updates and deletes let exceptions through.
 */
package com.bralevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class officerDataBase {
    /**
     * Column names are shared by the create statement and the queries; _id is the row id name
     * Android's CursorAdapter requires.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_OFFICER_ID = "officerID";
    public static final String KEY_NAME_FIRST = "nameFirst";
    public static final String KEY_NAME_LAST = "nameLast";
    public static final String KEY_NAME_MIDDLE = "nameMiddle";
    public static final String KEY_USERNAME = "userName";
    public static final String KEY_PASSWORD = "passWord";


    private static final String DATABASE_NAME = "officerDB";
    private static final String DATABASE_TABLE = "officers";

    private static String DB_PATH = "";

    /**
     * Raising this makes the next open() drop and recreate the table, losing every officer row.
     */
    private static final int DATABASE_VERSION = 1;


    /**
     * No defaults or NOT NULL constraints, so missing values are stored as NULL. This column order
     * (_id, last, first, middle, officer id, user name, password) is also the order SELECT *
     * returns.
     */
    private static final String DATABASE_CREATE =
            "CREATE TABLE " + DATABASE_TABLE +
                    "(" + KEY_ROWID + " INTEGER PRIMARY KEY, " +
                    KEY_NAME_LAST + " TEXT," +
                    KEY_NAME_FIRST + " TEXT," +
                    KEY_NAME_MIDDLE + " TEXT," +
                    KEY_OFFICER_ID + " TEXT," +
                    KEY_USERNAME + " TEXT," +
                    KEY_PASSWORD + " TEXT" +
                    ");";

    private final Context context;

    /**
     * Static, so every instance shares the handle from the latest open(), and close() on any
     * instance closes it for all.
     */
    private static DatabaseHelper dbHelper;
    private static SQLiteDatabase db;

    /**
     * Only stores the context and computes DB_PATH; nothing is opened until open().
     */
    public officerDataBase(Context ctx) {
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
            // The old version is ignored; the table is dropped and recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
            onCreate(db);
        }
    }

    //---opens the database---
    public officerDataBase open() throws SQLException
    {
        // getWritableDatabase creates the file and table on first use and throws SQLiteException
        // if the database cannot be opened.
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    //---insert a record into the database---
    public long insertRecord(String officerLastName, String officerFirstName, String officerMiddleName, String officerID,  String userName, String password)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_NAME_LAST, officerLastName);
        initialValues.put(KEY_NAME_FIRST, officerFirstName);
        initialValues.put(KEY_NAME_MIDDLE, officerMiddleName);
        initialValues.put(KEY_OFFICER_ID, officerID);
        initialValues.put(KEY_USERNAME, userName);
        initialValues.put(KEY_PASSWORD, password);
        // Returns the new row id, or -1 if SQLite rejects the row.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular record---
    public boolean deleteRecord_id(long rowId)
    {
        // True only if a row with this id was removed; an unknown id gives false.
        return db.delete(DATABASE_TABLE, KEY_ROWID +
                "=" + rowId, null) > 0;
    }

    /**
     * Deletes every row whose last name equals the argument exactly, bound as a parameter. Two
     * officers with the same last name are both removed, and the result is true if at least one
     * went.
     */
    public boolean deleteRecord_value(String lastName)
    {
        return db.delete(DATABASE_TABLE, KEY_NAME_LAST +
                "= ?", new String[]{String.valueOf(lastName)}) > 0;
    }

    //---closes the database---
    public void close()
    {
        dbHelper.close();
    }
    //---updates a record---
    public int UpdateRecord(long rowId, String officerLastName, String officerFirstName, String officerMiddleName, String officerID,  String userName, String password)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_NAME_LAST, officerLastName);
        args.put(KEY_NAME_FIRST, officerFirstName);
        args.put(KEY_NAME_MIDDLE, officerMiddleName);
        args.put(KEY_OFFICER_ID, officerID);
        args.put(KEY_USERNAME, userName);
        args.put(KEY_PASSWORD, password);

        // Replaces all six text columns of the row with this id and returns the number of rows
        // changed, 0 if none.
        return db.update(DATABASE_TABLE, args,
                KEY_ROWID + "=" + rowId, null);
    }

    /**
     * The long is written into the SQL as a quoted string, and _id's integer affinity converts it,
     * so mRow 5 builds _id = '5' and still matches row 5. The cursor is not moved to its first
     * row.
     */
    public Cursor getRecordByRow(long mRow) {
        try {
            String sQueryString = "SELECT * FROM " +
                    DATABASE_TABLE + " WHERE " +
                    KEY_ROWID + " = '" + mRow + "'";
            return db.rawQuery(sQueryString, null);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Matches the officer id column, not the row id, with the argument bound as a parameter; the
     * cursor starts before its first row.
     */
    public Cursor getRecordByParameter(String mID) {
        try {
            String sQueryString = "SELECT * FROM " +
                    DATABASE_TABLE + " WHERE " +
                    KEY_OFFICER_ID + " = ?";
            return db.rawQuery(sQueryString, new String[]{String.valueOf(mID)});
        } catch (Exception e) {
            return null;
        }

    }

    //---retrieves all the records---
    public Cursor getAllRecords()
    {
        // Returns every column of every row; the caller closes the cursor.
        try {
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
            // A distinct query on the primary key gives at most one row; the id string is bound as
            // a parameter.
            Cursor mCursor =
                    db.query(true, DATABASE_TABLE, new String[]{
                                    KEY_ROWID, KEY_NAME_LAST, KEY_NAME_FIRST, KEY_NAME_MIDDLE, KEY_OFFICER_ID, KEY_USERNAME, KEY_PASSWORD,},
                            KEY_ROWID + "=?", new String[]{String.valueOf(mCalledRowId)},
                            null, null, null, null);
            if (mCursor != null) {
                // With no matching row, moveToFirst fails but the empty cursor is still returned,
                // not null.
                mCursor.moveToFirst();
            }
            return mCursor;
        } catch (Exception e){
            return null;
        }
    }

    // Codes "1".."4" select a known column; any other value is used as the column name itself
    public Cursor getDistinctRecordByColumn(String mCol) {
        // mCol must not be null, because equals runs before the try and would throw outside it.
        String sSearchColumn = mCol;
        if (mCol.equals("1")) sSearchColumn = KEY_NAME_LAST;
        if (mCol.equals("2")) sSearchColumn = KEY_NAME_FIRST;
        if (mCol.equals("3")) sSearchColumn = KEY_NAME_MIDDLE;
        if (mCol.equals("4")) sSearchColumn = KEY_OFFICER_ID;
        try {
            // The chosen name goes through quoteIdentifier, so code 1 produces SELECT DISTINCT
            // "nameLast" from officers.
            String sQueryString = "SELECT DISTINCT " + quoteIdentifier(sSearchColumn) +
                    " from " + DATABASE_TABLE;
            return db.rawQuery(sQueryString, null);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Doubles every embedded double quote and wraps the result in double quotes, SQL identifier
     * quoting; a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    //---deletes all records---
    public void deleteDB()
    {
        // Empties the table but keeps it.
        db.delete(DATABASE_TABLE, null, null);
    }

    //Gets The number of records in the data base
    public int getNumRecords(){
        int nRecords;

        // Counts rows through a full query's cursor; a null handle or any other exception yields
        // 0.
        try {
            String[] columns = new String[]{KEY_ROWID, KEY_NAME_LAST, KEY_NAME_FIRST, KEY_NAME_MIDDLE, KEY_OFFICER_ID, KEY_USERNAME, KEY_PASSWORD};
            Cursor cursor = db.query(DATABASE_TABLE, columns,
                    null, null, null, null, null);

            if (cursor == null){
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
     * Compares the argument, ignoring case, with index 5 of the column array, the user name, row
     * by row; 'JSMITH' matches a stored 'jsmith'. No match, an empty table or any exception gives
     * false.
     */
    public boolean exists(String uid) {
        String[] columns = new String[]{KEY_ROWID, KEY_NAME_LAST, KEY_NAME_FIRST, KEY_NAME_MIDDLE, KEY_OFFICER_ID, KEY_USERNAME, KEY_PASSWORD};
        try {
            Cursor cursor = db.query(DATABASE_TABLE, columns,
                    null, null, null, null, null);
            if (cursor == null) {
                return false;
            }

            if (cursor.moveToFirst()) {
                do {
                    String username = cursor.getString(5);
                    if (username != null && username.equalsIgnoreCase(uid)) {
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
     * Tests whether the file at DB_PATH plus DATABASE_NAME opens read-only and closes it at once;
     * a non-null db at the end means it opened.
     */
    public boolean checkDataBase()
    {
        // This reuses the static db field, leaving it closed or null, so open() must run again
        // before other methods.
        db = null;
        try{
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
        return db != null;
    }


}
