/*
 * A ContentProvider over one SQLite table of device ID rows. Its authority is the host package
 * name plus .device.providers, and ProviderUtil uses the same content URI form. onCreate registers
 * the single path and creates the database helper. Insert, update and delete touch the table only
 * for that path, returning null or -1 for any other URI.
 */
package com.mirito.deviceid2.lib.provider;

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

public class DeviceIDProvider extends ContentProvider {
    /**
     * The leading slash is needed because the name is appended directly to the cache directory
     * path.
     */
    private final String DB_FILE = "/deviceidinfo.db3";
    /**
     * Only authority/device is registered, as code 1; every other URI gives NO_MATCH.
     */
    private UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private String table_name = "device";
    DbHelper dbHelper = null;
    private String AUTH_URI = "";


    @Override
    public boolean onCreate() {
        try {
            String pkg = getContext().getPackageName();
            // The database file sits in the app's cache directory, which the system may clear.
            // SQLiteOpenHelper accepts the absolute path as its name.
            String path = getContext().getCacheDir().getPath();
            AUTH_URI = pkg + ".device.providers";
            uriMatcher.addURI(AUTH_URI, table_name, 1);
            path = path + DB_FILE;
            dbHelper = new DbHelper(getContext(), path, null, 1);
        } catch (Exception e) {
            // Any setup exception reports the provider as not created.
            return false;
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        try {
            int match = uriMatcher.match(uri);
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            // Other URIs leave the builder without a table. Any exception, including a failed
            // database open, returns null.
            if (match == 1)
                builder.setTables(table_name);
            return builder.query(dbHelper.getReadableDatabase(),
                    projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getType(Uri uri) {
        int match = uriMatcher.match(uri);
        switch (match) {
            case 1:
                return "vnd.android.cursor.item/" + table_name;
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        switch (match) {
            case 1:
                // This call is not wrapped in try. SQLiteDatabase.insert returns -1 on failure,
                // and that -1 becomes the appended ID.
                long rowId = dbHelper.getWritableDatabase().insert(table_name, null,
                        values);
                return ContentUris.withAppendedId(uri, rowId);
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        try {
            int match = uriMatcher.match(uri);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            switch (match) {
                case 1:
                    // Returns the number of deleted rows. -1 means an unmatched URI or a swallowed
                    // exception.
                    return database.delete(table_name, selection, selectionArgs);
                default:
                    return -1;
            }


        } catch (Exception ex) {

        }
        return -1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        try {

            SQLiteDatabase database = dbHelper.getWritableDatabase();
            int match = uriMatcher.match(uri);
            switch (match) {
                case 1:
                    // Returns the number of updated rows, or -1 for an unmatched URI or any
                    // exception.
                    return database.update(table_name, values, selection,
                            selectionArgs);

                default:
                    return -1;
            }

        } catch (Exception ex) {

        }

        return -1;
    }

    /**
     * An inner class so it can read table_name. Each row has an integer _id primary key and a
     * deviceId text column.
     */
    class DbHelper extends SQLiteOpenHelper {

        String CREATE_TABLE = "create table " + table_name
                + "(_id integer  primary key,deviceId varchar(200))";
        /**
         * 删除默认表
         */
        String DROP_TABLE = "DROP TABLE IF EXISTS " + table_name;

        public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
                        int version) {
            super(context, name, factory, version);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_TABLE);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops and recreates the table, losing every stored row. It runs only if
            // the version passed in onCreate is raised above 1.
            db.execSQL(DROP_TABLE);
            onCreate(db);
        }

    }

}
