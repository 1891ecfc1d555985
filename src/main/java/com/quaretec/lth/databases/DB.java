/*
 * A ContentProvider that stores rows in two SQLite tables, infor and reminder. Each table is
 * reached through a content URI under AUTHORITY. Every operation maps the URI through sUriMatcher
 * to a table, runs the operation on the database opened by OpenHelper, and notifies observers so
 * that cursors returned by query can refresh. Only the two bare table paths are registered; any
 * other URI, including one with a row id appended, throws IllegalArgumentException. onCreate must
 * run before the other methods because it creates openHelper.
 */
package com.quaretec.lth.databases;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

public class DB extends ContentProvider {

    public static final String DB_NAME = "DB";// Database Name
    public static final String AUTHORITY = "com.quaretec.databases." + DB_NAME;
    private static final String INFO_TABLE = "infor";
    private static final String REMINDER_TABLE = "reminder";
    public static final String INFO_CONTENT_TYPE = "vnd.android.cursor.dir/infor";
    public static final String REMINDER_CONTENT_TYPE = "vnd.android.cursor.dir/reminder";
    public static final Uri INFO_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + INFO_TABLE);
    public static final Uri REMINDER_CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + REMINDER_TABLE);
    private static final int INFO = 1;
    private static final int REMINDER = 2;
    /**
     * Returns INFO or REMINDER for the exact table paths and NO_MATCH for anything else, which
     * sends every method to its throwing default branch.
     */
    private static final UriMatcher sUriMatcher;
    private static final int DATABASE_VERSION = 1;
    /**
     * Identity column maps for SQLiteQueryBuilder; a query with a null projection returns every
     * column listed here.
     */
    private static HashMap<String, String> infoProjectionMap;
    private static HashMap<String, String> reminderProjectionMap;

    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, INFO_TABLE, INFO);
        sUriMatcher.addURI(AUTHORITY, REMINDER_TABLE, REMINDER);
        infoProjectionMap = new HashMap<String, String>();
        infoProjectionMap.put("_id", "_id");
        infoProjectionMap.put("infoId", "infoId");
        infoProjectionMap.put("medicineName", "medicineName");
        infoProjectionMap.put("medicineSlot", "medicineSlot");
        infoProjectionMap.put("qty", "qty");

        reminderProjectionMap = new HashMap<String, String>();
        reminderProjectionMap.put("_id", "_id");
        reminderProjectionMap.put("remId", "remId");
        reminderProjectionMap.put("remSlot", "remSlot");
        reminderProjectionMap.put("isRepeate", "isRepeate");


    }

    /**
     * Assigned in onCreate; delete, insert, query and update all dereference it.
     */
    OpenHelper openHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // A null selection deletes every row of the table, and the count reports how many were
        // removed.
        int count = 0;
        SQLiteDatabase db = openHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case INFO:
                count = db.delete(INFO_TABLE, selection, selectionArgs);
                break;
            case REMINDER:
                count = db.delete(REMINDER_TABLE, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notifies even when zero rows were deleted, using the URI the caller passed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (sUriMatcher.match(uri)) {
            case INFO:
                type = INFO_CONTENT_TYPE;
                break;
            case REMINDER:
                type = REMINDER_CONTENT_TYPE;
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;

    }

    @Override
    public Uri insert(Uri uri, ContentValues arg1) {
        // The URI is checked before getWritableDatabase, so an unknown URI throws without opening
        // or creating the database file.
        if ((sUriMatcher.match(uri) == INFO) || (sUriMatcher.match(uri) == REMINDER)) {
            SQLiteDatabase db = openHelper.getWritableDatabase();
            long rowId;
            switch (sUriMatcher.match(uri)) {
                case INFO:
                    // CONFLICT_REPLACE only matters when the values carry an existing _id, the
                    // sole unique column; that row is then replaced instead of failing.
                    rowId = db.insertWithOnConflict(INFO_TABLE, null, arg1,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    // insertWithOnConflict returns -1 on failure, which skips this block and falls
                    // through to the final throw.
                    if (rowId > 0) {
                        Uri tmpUri = ContentUris.withAppendedId(INFO_CONTENT_URI, rowId);
                        getContext().getContentResolver().notifyChange(tmpUri, null);
                        return tmpUri;
                    }
                    break;
                case REMINDER:
                    rowId = db.insertWithOnConflict(REMINDER_TABLE, null, arg1,
                            SQLiteDatabase.CONFLICT_REPLACE);
                    if (rowId > 0) {
                        Uri tmpUri = ContentUris.withAppendedId(REMINDER_CONTENT_URI, rowId);
                        getContext().getContentResolver().notifyChange(tmpUri, null);
                        return tmpUri;
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }

        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A failed insert is reported the same way as an unknown URI
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public boolean onCreate() {

        openHelper = new OpenHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (sUriMatcher.match(uri)) {
            case INFO:
                qb.setTables(INFO_TABLE);
                qb.setProjectionMap(infoProjectionMap);
                break;

            case REMINDER:
                qb.setTables(REMINDER_TABLE);
                qb.setProjectionMap(reminderProjectionMap);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = openHelper.getReadableDatabase();

        // No grouping or having clause; selection and sortOrder go to SQLite unchanged.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);

        // Ties the cursor to the request URI, so later notifyChange calls from insert, delete or
        // update mark it as changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        SQLiteDatabase db = openHelper.getWritableDatabase();
        int count = -1;
        switch (sUriMatcher.match(uri)) {

            case INFO:
                count = db.update(INFO_TABLE, values, selection, selectionArgs);
                break;

            case REMINDER:
                // As in delete, a null selection updates every row; the -1 initial count cannot be
                // returned because unmatched URIs throw first.
                count = db.update(REMINDER_TABLE, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on the next open of
            // an existing database.
            super(context, DB_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // strBuilder for INFO
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append("CREATE TABLE ");
            strBuilder.append(INFO_TABLE);
            strBuilder.append('(');
            strBuilder.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
            strBuilder.append("infoId NUMBER , ");
            // SQLite gives a NUMBER column NUMERIC affinity, so text that looks like a number,
            // such as "12", is stored as the integer 12.
            strBuilder.append("medicineName NUMBER , ");
            strBuilder.append("medicineSlot TEXT , ");
            strBuilder.append("qty TEXT");
            strBuilder.append(')');
            db.execSQL(strBuilder.toString());

            // strBuilder for REMINDER
            StringBuilder strBuilder1 = new StringBuilder();
            strBuilder1.append("CREATE TABLE ");
            strBuilder1.append(REMINDER_TABLE);
            strBuilder1.append('(');
            // The column names here must match reminderProjectionMap, or queries through the map
            // name columns that do not exist.
            strBuilder1.append("_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,");
            strBuilder1.append("remId INTEGER , ");
            strBuilder1.append("isRepeate INTEGER , ");
            strBuilder1.append("remSlot TEXT");
            strBuilder1.append(')');
            db.execSQL(strBuilder1.toString());

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both tables are dropped and rebuilt, so any version change discards every stored
            // row.
            if (oldVersion != newVersion) {
                db.execSQL("DROP TABLE IF EXISTS " + INFO_TABLE);
                db.execSQL("DROP TABLE IF EXISTS " + REMINDER_TABLE);
                onCreate(db);
            }

        }

    }

}
