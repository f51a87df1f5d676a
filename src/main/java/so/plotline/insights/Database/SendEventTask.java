/*
 * The task runs with Plotline's current database. It writes one row per event: the name, the time
 * of writing and the full JSON.
 */
package so.plotline.insights.Database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONObject;

import so.plotline.insights.Plotline;

/**
 * Queues one event payload in the events table of the SDK's database.
 */
public class SendEventTask implements Runnable {
    public final JSONObject event;

    public SendEventTask(JSONObject event) {
        this.event = event;
    }

    @Override
    public void run() {
        UserDatabase database = Plotline.getInstance().database;
        // If no database exists yet, the event is silently dropped.
        if (database == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // The value is null when the event has no eventName.
        values.put("eventName", event.optString("eventName", null));
        // This records the time of writing, not of submission, as milliseconds stored in a text
        // column.
        values.put("timestamps", String.valueOf(System.currentTimeMillis()));
        values.put("properties", event.toString());
        database.getOpenHelper().getWritableDatabase().insert("events", SQLiteDatabase.CONFLICT_NONE, values);
    }
}
