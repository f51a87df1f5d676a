/*
 * Stores impressions in a SQLite database with three autoincrement tables: single events, queued
 * JSON batches with a retry count, and batches past the retry limit. Each method gets the database
 * from one shared helper, does one task and closes it. Row ids double as counters. clearTable
 * empties a table and resets its id sequence to zero, so the largest id then equals the number of
 * rows inserted since the last clear. Reads sort rows by their timestamp text.
 */
package com.lornetra.ImpressionsLogger;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lornetra.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImpressionsDbAdapter {

    public final ImpressionsDbHelper dbHelper;
    public ImpressionsDbAdapter(Context context) {
        // Schema version 2. Raising this number makes the helper run onUpgrade, which drops all
        // three tables and creates them again empty.
        dbHelper = new ImpressionsDbHelper(context, "impressions_", null, 2);
    }


    /**
     * Queues a batch with retry_count one higher than the value passed in, so -1 for a new batch
     * stores 0 and 2 stores 3. When the value passed in is already at least maxRetries (3), the
     * batch goes to the failed table with no retry count.
     */
    public final void enqueueBatch(String event,Integer retryCount){
            SQLiteOpenHelper dbHelper = this.dbHelper;
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            simpleDateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

            cv.put("event", event);
            // A UTC timestamp in this fixed pattern sorts as text in time order, to the second.
            // getBatches and getEvents order their rows by it.
            cv.put("timestamp", simpleDateFormat.format(new Date()));
            if(retryCount >= ImpressionsConfig.maxRetries){
                Utils.reportException(new Throwable("dropping event batch due to multiple retry fails"));
                SQLiteDatabase db1 = dbHelper.getWritableDatabase();
                ContentValues cv1 = new ContentValues();
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                simpleDateFormat1.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

                cv1.put("event", event);
                cv1.put("timestamp", simpleDateFormat1.format(new Date()));

                db1.insert("zepto_impression_failed_batches",null, cv1);

                db1.close();
                db.close();
            }else{
                cv.put("retry_count", retryCount + 1);

                db.insert("zepto_impressions_batches",null, cv);
                db.close();
            }
    }

    /**
     * Adds one event row with its name and the current UTC timestamp; the new row's id is what
     * getMaxId reports.
     */
    public final void insertEvent(String event,String eventName){
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
        simpleDateFormat.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));

        cv.put("event", event);
        cv.put("event_name", eventName);
        cv.put("timestamp", simpleDateFormat.format(new Date()));

        db.insert("zepto_impressions_events",null, cv);
        db.close();
    }

    /**
     * Deletes every row, then replaces the table's SQLITE_SEQUENCE entry with 0, so the next
     * insert gets id 1. For example, four inserts after a clear make getMaxId return 4.
     */
    public final void clearTable(String tablename) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete(tablename,  null, null);
        String rawSQL = "DELETE FROM SQLITE_SEQUENCE WHERE NAME = '"+tablename+"'";
        db.execSQL(rawSQL);
        String rawSQL1 = "INSERT INTO SQLITE_SEQUENCE (NAME,SEQ) VALUES ('"+ tablename + "', 0);";
        db.execSQL(rawSQL1);
        db.close();
    }

    /**
     * Returns each queued batch as ContentValues holding its event JSON text and retry_count,
     * oldest timestamp first. Rows with timestamps in the same second have no set order among
     * them.
     */
    public final ArrayList getBatches() {
        ArrayList<ContentValues> batches = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {"event","retry_count"};
        Cursor c = db.query(
                "zepto_impressions_batches",
                columns,
                null,
                null,
                null,
                null,
                "timestamp ASC"
        );
            while (c.moveToNext()) {
                    ContentValues cv = new ContentValues();
                    cv.put("event", c.getString(0));
                    cv.put("retry_count", c.getInt(1));
                    batches.add(cv);
            }
            c.close();
            db.close();

        return batches;
    }

    /**
     * Returns the stored event strings only, oldest timestamp first; the event_name column is not
     * read.
     */
    public final ArrayList getEvents() {
        ArrayList<String> events = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] columns = {"event"};
        Cursor c = db.query(
                "zepto_impressions_events",
                columns,
                null,
                null,
                null,
                null,
                "timestamp ASC"
        );
        while (c.moveToNext()) {
            String cv = c.getString(0);
            events.add(cv);
        }
        c.close();
        db.close();

        return events;
    }
    /**
     * Reports MAX(id) rather than a live row count, which matches the count only because rows
     * leave solely through clearTable. -1 is returned only if the query yields no row.
     */
    public final int getMaxId(String tableName){
        int rowsCount = -1;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT MAX(id) FROM " + tableName, null);
        if (cursor.moveToFirst()) {
            rowsCount = cursor.getInt(0);
        }
        cursor.close();
        db.close();
        return rowsCount;
    }
    public static class ImpressionsDbHelper extends SQLiteOpenHelper {


        public ImpressionsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context,name,factory, version);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            try {
                db.execSQL("CREATE TABLE IF NOT EXISTS zepto_impressions_events(id INTEGER PRIMARY KEY AUTOINCREMENT,event TEXT,event_name TEXT,timestamp TEXT)");
                // This must follow the CREATE, because SQLite has a SQLITE_SEQUENCE table only
                // once an AUTOINCREMENT table exists. Resetting the entry to 0 makes ids start at
                // 1.
                db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'zepto_impressions_events'");
                db.execSQL("INSERT INTO SQLITE_SEQUENCE (NAME,SEQ) VALUES ('zepto_impressions_events', 0);");
                // The -1 default matches the value flushEvents passes for a new batch, though
                // enqueueBatch always writes retry_count itself.
                db.execSQL("CREATE TABLE IF NOT EXISTS zepto_impressions_batches(id INTEGER PRIMARY KEY AUTOINCREMENT,event TEXT,retry_count INTEGER DEFAULT -1,timestamp TEXT)");
                db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'zepto_impressions_batches'");
                db.execSQL("INSERT INTO SQLITE_SEQUENCE (NAME,SEQ) VALUES ('zepto_impressions_batches', 0);");
                db.execSQL("CREATE TABLE IF NOT EXISTS zepto_impression_failed_batches(id INTEGER PRIMARY KEY AUTOINCREMENT,event TEXT,timestamp TEXT)");
                db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = 'zepto_impression_failed_batches'");
                db.execSQL("INSERT INTO SQLITE_SEQUENCE (NAME,SEQ) VALUES ('zepto_impression_failed_batches', 0);");
            }catch (Exception e){
                Utils.reportException(e);
            }
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
            try {
                db.execSQL("DROP TABLE IF EXISTS zepto_impressions_events");
                db.execSQL("DROP TABLE IF EXISTS zepto_impressions_batches");
                db.execSQL("DROP TABLE IF EXISTS zepto_impression_failed_batches");
                onCreate(db);
            }catch (Exception e){
                Utils.reportException(e);
            }
        }

    }
}
