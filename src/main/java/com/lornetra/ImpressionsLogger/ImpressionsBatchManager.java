package com.lornetra.ImpressionsLogger;

import android.content.ContentValues;
import android.content.Context;

import com.lornetra.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpressionsBatchManager {
    public final ImpressionsDbAdapter dbAdapter;
    public final ImpressionsAPI api;

    public ImpressionsBatchManager(Context context) {
        dbAdapter = new ImpressionsDbAdapter(context);
        api = new ImpressionsAPI(context);
    }

    /**
     * Synchronized, so inserting, counting and clearing the events table do not interleave between
     * callers on this manager.
     */
    public final synchronized void logImpression(String eventStats,String eventName,Boolean realtime){
        if(realtime){
            // send immediately without queueing
            ContentValues eventObj = new ContentValues();
            eventObj.put("event", eventStats);
            eventObj.put("retry_count",0);
            api.sendEvent(eventObj);
        }else {
            try {
                // Log that event
                dbAdapter.insertEvent(eventStats, eventName);
            } catch (Exception e) {
                // If the insert fails, the event is sent right away, so it is not lost.
                logImpression(eventStats, eventName, true);
                Utils.reportException(e);
            }
            try {
                // Check if maximum events cutoff has been reached
                int events = dbAdapter.getMaxId("zepto_impressions_events");
                // getMaxId reads the largest id, not a row count. It is a count only because
                // clearTable resets the id sequence to 0.
                if (events >= 10) {
                    final ArrayList batchEvents = dbAdapter.getEvents();

                    // Throw them into batches
                    flushEvents(batchEvents);
                    // Cleared after flushEvents returns. flushEvents catches its own errors, so
                    // the events are dropped even when batching failed.
                    dbAdapter.clearTable("zepto_impressions_events");
                }
            } catch (Exception e) {
                Utils.reportException(e);
            }
        }
    }

    /**
     * Moves every logged event into one batch now, instead of waiting for the cutoff.
     */
    public final synchronized void flush() {
        final ArrayList batchEvents = dbAdapter.getEvents();
        if (!batchEvents.isEmpty()) {
            flushEvents(batchEvents);
            dbAdapter.clearTable("zepto_impressions_events");
        }
    }

    public final JSONObject getStats() throws JSONException {
        int rwEvents = dbAdapter.getMaxId("zepto_impressions_events");
        int rwBatches = dbAdapter.getMaxId("zepto_impressions_batches");
        int rwFailedBatches = dbAdapter.getMaxId("zepto_impression_failed_batches");

        JSONObject snapshot = new JSONObject();
        snapshot.put("events", rwEvents);
        snapshot.put("batch", rwBatches);
        snapshot.put("failed", rwFailedBatches);

        return snapshot;
    }

    /**
     * Each entry must be a JSON object string. The whole list becomes one batch row shaped as
     * {"event":[...]}.
     */
    public final void flushEvents(final ArrayList events) {
        try {
            // Put an outer bracket around all the events
            Integer retryCount = ImpressionsConfig.workerIntervalMinutes;

            JSONArray eventJSONArray = new JSONArray();
            for (Iterator<String> iterator = events.iterator(); iterator.hasNext(); ) {
                JSONObject eventJSON = new JSONObject(iterator.next());

                eventJSONArray.put(eventJSON);
            }
            JSONObject eventJSON = new JSONObject();
            eventJSON.put("event", eventJSONArray);
            // And finally add it to the events table
            dbAdapter.enqueueBatch(String.valueOf(eventJSON),-1);
        } catch (Exception e) {
            Utils.reportException(e);
        }
        try {
            // Check if we have at least 5 batches to send
            int rows = dbAdapter.getMaxId("zepto_impressions_batches");
            // getMaxId returns -1 on an empty table, which also fails this check.
            if(rows >= 5){
                final ArrayList batches = dbAdapter.getBatches();
                // Cleared before the sends start, so a send that fails queues its batch again.
                dbAdapter.clearTable("zepto_impressions_batches");
                // Try to submit them
                api.submitEvents(batches);
            }
        } catch (Exception e) {
            Utils.reportException(e);
        }
    }
}
