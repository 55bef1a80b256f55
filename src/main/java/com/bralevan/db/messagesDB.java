/*
 * Stores message rows in one SQLite table keyed by an autoincrement id: type, date, password,
 * encrypt and message, all required text. open() must run first. It stores the helper and writable
 * handle in static fields that every instance shares, and each data method works through that
 * handle. getNumRecords and getRecordByRowID catch failures and return 0 or null, while
 * getallRecords, exists and the write methods let exceptions reach the caller. createDataBase
 * rebuilds the table in place, and checkDataBase and get_path use the directory computed in the
 * constructor.
 */
package com.bralevan.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class messagesDB {

    public static final String KEY_TYPE = "type";
    public static final String KEY_DATE = "date";
    /**
     * _id is the row id column name that Android's CursorAdapter requires.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_ENCRYPYT = "encrypt";
    public static final String KEY_MESSAGE = "message";


    private static final String DATABASE_NAME = "messagesDB";
    private static final String DATABASE_TABLE = "messages";

    private static String DB_PATH = "";

    /**
     * Raising this makes the next open() drop and recreate the table, losing every row.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Every column but _id is NOT NULL, so a null argument makes insertRecord return -1 and
     * UpdateRecord throw. AUTOINCREMENT keeps ids of deleted rows from being handed out again.
     */
    private static final String DATABASE_CREATE =
            "create table " + DATABASE_TABLE + "(" +
                    KEY_ROWID + " integer primary key autoincrement, " +
                    KEY_TYPE + " text not null," +
                    KEY_DATE + " text not null," +
                    KEY_PASSWORD + " text not null," +
                    KEY_ENCRYPYT + " text not null," +
                    KEY_MESSAGE + " text not null" +
                    ");";

    private final Context context;

    /**
     * Static, so every instance shares the handle from the latest open(), and close() on any
     * instance closes it for all.
     */
    private static DatabaseHelper dbHelper;
    private static SQLiteDatabase db;

    public messagesDB(Context ctx) {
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
    public messagesDB open() throws SQLException
    {

        // getWritableDatabase creates the file and table on first use and throws SQLiteException
        // if the database cannot be opened.
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    //---insert a record into the database---
    public long insertRecord(String type, String date,  String password, String encrypt, String message)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TYPE, type);
        initialValues.put(KEY_DATE, date);
        initialValues.put(KEY_PASSWORD, password);
        initialValues.put(KEY_ENCRYPYT, encrypt);
        initialValues.put(KEY_MESSAGE, message);
        // Returns the new row id, or -1 when SQLite rejects the row, for example because a value
        // is null.
        return db.insert(DATABASE_TABLE, null, initialValues);
    }

    //---deletes a particular record---
    public boolean deleteRecord(long rowId)
    {
        // True only if a row with this id was removed; an unknown id gives false.
        return db.delete(DATABASE_TABLE, KEY_ROWID +
                "=" + rowId, null) > 0;
    }

    //---deletes all records---
    public void deleteDB()
    {
        // Empties the table but keeps it; because of AUTOINCREMENT, new ids continue after the
        // highest one used before.
        db.delete(DATABASE_TABLE, null, null);
    }

    //---closes the database---
    public void close()
    {
        dbHelper.close();
    }
    //---updates a record---
    public int UpdateRecord(long rowId, String type, String date, String password, String encrypt, String message)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_TYPE, type);
        args.put(KEY_DATE, date);
        args.put(KEY_PASSWORD, password);
        args.put(KEY_ENCRYPYT, encrypt);
        args.put(KEY_MESSAGE, message);
        // Replaces all five text columns of that row and returns the number of rows changed, 0 if
        // the id is absent.
        return db.update(DATABASE_TABLE, args,
                KEY_ROWID + "=" + rowId, null);
    }

    //---retrieves all the records---
    public Cursor getallRecords()
    {
        String[] columns = new String[]{KEY_ROWID, KEY_TYPE, KEY_DATE, KEY_PASSWORD, KEY_ENCRYPYT, KEY_MESSAGE};
        // There is no try here, so a null or closed handle throws to the caller; the cursor's
        // columns follow the order of the array above.
        return db.query(DATABASE_TABLE, columns,
                null, null, null, null, null);
    }

    //Gets The number of records in the data base
    public int getNumRecords(){
        try {
            String[] cols = new String[]{KEY_ROWID, KEY_TYPE, KEY_DATE, KEY_PASSWORD, KEY_ENCRYPYT, KEY_MESSAGE};
            int numRecords;
            // Counts rows through a full query's cursor; a null handle or any other exception
            // yields 0.
            Cursor cursor = db.query(DATABASE_TABLE, cols,
                    null, null, null, null, null);
            if (cursor == null) {
                return 0;
            }
            numRecords = cursor.getCount();
            cursor.close();
            return numRecords;

        } catch(Exception e) {
            return 0;
        }

    }

    //---retrieves a particular record---
    public Cursor getRecordByRowID(String mCalledRowId) throws SQLException
    {
        // Returns a cursor already on its single row, or null both when no row has that id and
        // when the query throws.
        Cursor mCursor = null;
        try {
            String[] columns = new String[]{KEY_ROWID, KEY_TYPE, KEY_DATE, KEY_PASSWORD, KEY_ENCRYPYT, KEY_MESSAGE};
            mCursor =
                    db.query(true, DATABASE_TABLE, columns,
                            KEY_ROWID + "=?", new String[]{String.valueOf(mCalledRowId)},
                            null, null, null, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    return mCursor;
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    public boolean exists(String mCalledRowId)
    {
        // Selects the constant 1 for the given id, so the count is 1 when the row exists and 0
        // otherwise. There is no catch, so query errors propagate.
        Cursor cursor = db.rawQuery("select 1 from messages where _id=?", new String[] {mCalledRowId});
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    public String get_path() {
        // This is the same path checkDataBase opens; its directory part is set only once an
        // instance has been constructed.
        return DB_PATH+ DATABASE_NAME;
    }

    public boolean checkDataBase()
    {
        // This reuses the static db field, leaving it closed or null, so open() must run again
        // before other methods. Only SQLiteException is caught here.
        db = null;
        try{
            String myPath = DB_PATH + DATABASE_NAME;
            db = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY);
        }
        catch (SQLiteException e)
        {
            //database doesn't exist yet.
        }

        if (db != null)
        {
            db.close();
        }
        return db != null;
    }

    public void createDataBase()
    {
        // Rebuilds the table through the handle from open(), discarding every row; db must be open
        // or these calls throw.
        db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE);
        db.execSQL(DATABASE_CREATE);
    }






}
