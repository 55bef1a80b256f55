/*
 * Holds tour entries in one SQLite table with an autoincrement id: tour, item, tag number and tag
 * description, all required text. open() must run first. It stores the helper and writable handle
 * in static fields that every instance shares. Rows are read by tour, by tag number, by row id, or
 * as the distinct values of one column, and those lookups return null when the query throws.
 * getallRecords, exists and the write methods let exceptions reach the caller. createDataBase
 * rebuilds the table in place, and get_path and checkDataBase use the directory set in the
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

public class tourDataBase {

    public static final String KEY_TOUR = "tour";
    public static final String KEY_ITEM = "item";
    /**
     * _id is the row id name Android's CursorAdapter requires.
     */
    public static final String KEY_ROWID = "_id";
    public static final String KEY_TAG_NUM = "tagnum";
    public static final String KEY_TAG_DESCRIPTION = "tagdescription";

    private static final String DATABASE_NAME = "tourDB";
    private static final String DATABASE_TABLE = "tourtable";

    private static String DB_PATH = "";

    /**
     * Raising this makes the next open() drop and recreate the table, losing every entry.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * All columns but _id are NOT NULL, so a null argument makes insertRecord return -1 and
     * UpdateRecord throw. AUTOINCREMENT keeps ids of deleted rows from being reused.
     */
    private static final String DATABASE_CREATE =
            "create table " + DATABASE_TABLE + "(" +
                    KEY_ROWID + " integer primary key autoincrement, " +
                    KEY_TOUR + " text not null," +
                    KEY_ITEM + " text not null," +
                    KEY_TAG_NUM + " text not null," +
                    KEY_TAG_DESCRIPTION + " text not null" +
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
    public tourDataBase(Context ctx) {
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
    public tourDataBase open() throws SQLException
    {

        // getWritableDatabase creates the file and table on first use and throws SQLiteException
        // if the database cannot be opened.
        dbHelper = new DatabaseHelper(context);
        db = dbHelper.getWritableDatabase();
        return this;
    }

    //---insert a record into the database---
    public long insertRecord(String Tour, String Item,  String tagNum, String tagDescription)
    {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TOUR, Tour);
        initialValues.put(KEY_ITEM, Item);
        initialValues.put(KEY_TAG_NUM, tagNum);
        initialValues.put(KEY_TAG_DESCRIPTION, tagDescription);
        // Returns the new row id, or -1 if SQLite rejects the row, for example for a null value.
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
        // Empties the table but keeps it; new ids continue after the highest one used before.
        db.delete(DATABASE_TABLE, null, null);
    }

    //---closes the database---
    public void close()
    {
        dbHelper.close();
    }
    //---updates a record---
    public int UpdateRecord(long rowId, String Tour, String Item, String tagNum, String tagDescription)
    {
        ContentValues args = new ContentValues();
        args.put(KEY_TOUR, Tour);
        args.put(KEY_ITEM, Item);
        args.put(KEY_TAG_NUM, tagNum);
        args.put(KEY_TAG_DESCRIPTION, tagDescription);
        // Replaces the four text columns of that row and returns the number of rows changed, 0 if
        // the id is absent.
        return db.update(DATABASE_TABLE, args,
                KEY_ROWID + "=" + rowId, null);
    }

    // Codes "1".."4" select a known column; any other value is used as the column name itself
    public Cursor getDistinctRecordByColumn(String mCol) {
        // mCol must not be null, because equals runs before the try and would throw outside it.
        String sSearchColumn = mCol;
        if (mCol.equals("1")) sSearchColumn = KEY_TOUR;
        if (mCol.equals("2")) sSearchColumn = KEY_ITEM;
        if (mCol.equals("3")) sSearchColumn = KEY_TAG_NUM;
        if (mCol.equals("4")) sSearchColumn = KEY_TAG_DESCRIPTION;
        try {
            // Code 3, for example, builds SELECT DISTINCT "tagnum" from tourtable, one row per
            // different tag number.
            String sQueryString = "SELECT DISTINCT " + quoteIdentifier(sSearchColumn) +
                    " from " + DATABASE_TABLE;
            return db.rawQuery(sQueryString, null);
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Doubles embedded double quotes and wraps the name in double quotes; a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Returns every row of one tour, matched exactly and case-sensitively with the value bound;
     * the cursor starts before its first row.
     */
    public Cursor getRecordByTour(String mTour) {
        try {
            String sQueryString = "SELECT * FROM " +
                    DATABASE_TABLE + " WHERE " +
                    KEY_TOUR + " = ?";
            return db.rawQuery(sQueryString, new String[]{String.valueOf(mTour)});
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Matches on the tag number column, bound as a parameter; several rows may share a tag number
     * and all are returned.
     */
    public Cursor getRecordByTag(String mTag) {
        try {
            String sQueryString = "SELECT * FROM " +
                    DATABASE_TABLE + " WHERE " +
                    KEY_TAG_NUM + " = ?";
            return db.rawQuery(sQueryString, new String[]{String.valueOf(mTag)});
        } catch (Exception e) {
            return null;
        }

    }

    //---retrieves all the records---
    public Cursor getallRecords()
    {
        String[] columns = new String[]{KEY_ROWID, KEY_TOUR, KEY_ITEM, KEY_TAG_NUM, KEY_TAG_DESCRIPTION};
        // There is no try here, so a null or closed handle throws to the caller.
        return db.query(DATABASE_TABLE, columns,
                null, null, null, null, null);
    }

    /**
     * Counts rows through a full query's cursor; a null handle or any other exception yields 0.
     */
    public int getNumRecords(){
        int nRecords;

        try {
            String[] columns = new String[]{KEY_ROWID, KEY_TOUR, KEY_ITEM, KEY_TAG_NUM, KEY_TAG_DESCRIPTION};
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

    //---retrieves a particular record---
    public Cursor getRecordByRowID(String mCalledRowId) throws SQLException
    {
        try {
            String[] columns = new String[]{KEY_ROWID, KEY_TOUR, KEY_ITEM, KEY_TAG_NUM, KEY_TAG_DESCRIPTION};
            // Returns a cursor already on its single row, or null when the id is absent or the
            // query throws.
            Cursor mCursor =
                    db.query(true, DATABASE_TABLE, columns,
                            KEY_ROWID + "=?", new String[]{String.valueOf(mCalledRowId)},
                            null, null, null, null);
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    return mCursor;
                }
            }
            return null;
        } catch (Exception e){
            return null;
        }
    }

    public boolean exists(String mCalledRowId)
    {
        // Selects the constant 1 for the given id, so the count is 1 if the row exists and 0
        // otherwise; query errors propagate.
        Cursor cursor = db.rawQuery("select 1 from tourtable where _id=?", new String[] {mCalledRowId});
        boolean exists = (cursor.getCount() > 0);
        cursor.close();
        return exists;
    }

    public String get_path() {
        // This is the path checkDataBase opens; its directory part is set only once an instance
        // has been constructed.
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
