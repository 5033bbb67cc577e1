/*
 * Builds a SQLite database from a SQL script in the app's assets and reads trains and stations
 * from it. createDatabase must run before open, which keeps one readable connection in mDb for
 * both query methods, and close releases it through the helper. The inner helper reads the asset
 * through the adapter's context.
 */
package com.railway.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The app's train and station database. createDatabase builds it on first use from the plain SQL
 * text in assets/railway.sql.
 */
public class DataAdapter {

    private static final String DB_NAME = "railway.db";
    private static final String SQL_ASSET = "railway.sql";

    private final Context mContext;
    private final DataBaseHelper mDbHelper;
    /**
     * Null until open() runs, so both query methods need open() first.
     */
    private SQLiteDatabase mDb;

    public DataAdapter(Context context) {
        this.mContext = context;
        mDbHelper = new DataBaseHelper(context);
    }

    /**
     * Opening the helper once runs onCreate on first use; later calls find the database built.
     */
    public DataAdapter createDatabase() {
        mDbHelper.getWritableDatabase();
        mDbHelper.close();
        return this;
    }

    public DataAdapter open() {
        mDb = mDbHelper.getReadableDatabase();
        return this;
    }

    public void close() {
        mDbHelper.close();
    }

    /**
     * All trains, already on the first row. Column 4 is "NAME - NUMBER".
     */
    public Cursor getTrainname() {
        // The caller reads and closes this cursor; on an empty table moveToFirst finds no row and
        // getCount is zero.
        Cursor cursor = mDb.rawQuery("SELECT * FROM trains ORDER BY _id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * One row a station: [name, latitude, longitude].
     */
    public ArrayList<ArrayList<String>> get_station_names() {
        ArrayList<ArrayList<String>> stations = new ArrayList<ArrayList<String>>();
        Cursor cursor = mDb.rawQuery("SELECT name, latitude, longitude FROM stations ORDER BY _id", null);
        // A new cursor starts before the first row, so moveToNext visits every row; an empty table
        // gives an empty list.
        while (cursor.moveToNext()) {
            ArrayList<String> row = new ArrayList<String>();
            row.add(cursor.getString(0));
            row.add(cursor.getString(1));
            row.add(cursor.getString(2));
            stations.add(row);
        }
        cursor.close();
        return stations;
    }

    private class DataBaseHelper extends SQLiteOpenHelper {

        DataBaseHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                InputStream in = mContext.getAssets().open(SQL_ASSET);
                // A statement ends at a semicolon followed by optional whitespace and a newline:
                // "CREATE TABLE a(x);\nINSERT INTO a VALUES(1);\n" gives two statements, while a
                // semicolon inside a line does not split.
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter(";\\s*\n");
                while (scanner.hasNext()) {
                    String statement = scanner.next().trim();
                    if (statement.length() > 0) {
                        db.execSQL(statement);
                    }
                }
                in.close();
            } catch (Exception e) {
                // onCreate runs inside the helper's transaction, so this throw commits no partial
                // schema and leaves the version unset; the next open runs onCreate again.
                throw new RuntimeException("Cannot build " + DB_NAME + " from " + SQL_ASSET, e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
