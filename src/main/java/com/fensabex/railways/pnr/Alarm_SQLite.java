/*
 * Keeps alarm records in one SQLite table whose five columns all hold text: an id, a station name,
 * a radius, and the station's latitude and longitude. The helper creates the table on first open
 * and drops and recreates it when the version rises. It offers insert, read-all and delete-by-id,
 * and each write opens the writable database and closes it afterwards.
 */
package com.fensabex.railways.pnr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import org.json.JSONException;

public class Alarm_SQLite extends SQLiteOpenHelper{

    /**
     * Raising this makes onUpgrade run on existing installs, which discards every stored alarm
     * instead of migrating it.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "AlarmDB";
    private static final String TABLE_NAME = "alarm_records";

    private static final String UUID = "uuid";
    private static final String STATION_NAME = "station_name";
    private static final String RADIUS = "radius";
    private static final String STATION_LAT = "station_lat";
    private static final String STATION_LONG = "station_long";

    public Alarm_SQLite(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    public void onCreate(SQLiteDatabase database)
    {
        // IF NOT EXISTS lets onUpgrade reuse this method after its drop. No column is a key, so
        // two rows may share one uuid.
        String CREATE_ALARM_TABLE = "create table IF NOT EXISTS " + TABLE_NAME + " ("
                + UUID + " text, "+STATION_NAME + " text, "+RADIUS + " text, "
                +STATION_LAT + " text, "+STATION_LONG + " text)";
        database.execSQL(CREATE_ALARM_TABLE);
    }
    public void onUpgrade(SQLiteDatabase db, int oldVersion,
                          int newVersion)
    {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);

        onCreate(db);
    }

    /**
     * Returns true once insert has been called, whatever row id insert reports. It returns false
     * only when an exception is thrown and printed.
     */
    public boolean addAlarmData(String uuid,String station_name,String radius,String lat,String longitude) throws JSONException {
        try{
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(UUID, uuid);
            values.put(STATION_NAME, station_name);
            values.put(RADIUS, radius);
            values.put(STATION_LAT, lat);
            values.put(STATION_LONG, longitude);
            db.insert(TABLE_NAME, null, values);
            db.close();
            return true;
        } catch(Exception e){
            System.out.println("Exception::: "+e.getMessage());
            return false;
        }
    }
    /**
     * Each inner list holds one row in a fixed order: uuid, station name, radius, latitude,
     * longitude. Callers read fields by index 0 to 4. An empty table gives an empty outer list,
     * because moveToFirst on no rows leaves the cursor after the last row.
     */
    public  ArrayList<ArrayList<String>> getAllAlarmData() {
        ArrayList<ArrayList<String>> alarmList = new ArrayList<ArrayList<String>>();
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "select * from "+TABLE_NAME;
        Cursor cursor = db.rawQuery(selectQuery, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ArrayList<String> arrayList = new ArrayList<String>();
            arrayList.add(cursor.getString(cursor.getColumnIndex(UUID)));
            arrayList.add(cursor.getString(cursor.getColumnIndex(STATION_NAME)));
            arrayList.add(cursor.getString(cursor.getColumnIndex(RADIUS)));
            arrayList.add(cursor.getString(cursor.getColumnIndex(STATION_LAT)));
            arrayList.add(cursor.getString(cursor.getColumnIndex(STATION_LONG)));
            alarmList.add(arrayList);
            cursor.moveToNext();
        }
        cursor.close();
        return alarmList;
    }

    /**
     * Removes every row with this uuid, since uuid is not unique. Matching no row still returns
     * true.
     */
    public boolean deleteRow(String uuid){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_NAME, UUID+" = ?", new String[]{uuid});
            db.close();
            return true;

        }
        catch (Exception e) {
            return false;
        }
    }

}
