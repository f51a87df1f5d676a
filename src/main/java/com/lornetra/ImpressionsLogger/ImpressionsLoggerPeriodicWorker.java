package com.lornetra.ImpressionsLogger;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lornetra.Utils;

import java.util.ArrayList;

public class ImpressionsLoggerPeriodicWorker extends Worker {
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean running = true;

    public ImpressionsLoggerPeriodicWorker(Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public final Result doWork() {
        try {
            Integer rows;
            final ArrayList batches;
            ImpressionsAPI impressionsAPI = new ImpressionsAPI(getApplicationContext());
            ImpressionsDbAdapter dbAdapter = new ImpressionsDbAdapter(getApplicationContext());
            try {
                // Check for batches
                 rows = dbAdapter.getMaxId("zepto_impressions_batches");
            } catch (Exception e) {
                // A failed count is treated as an empty table, so nothing is submitted on this
                // run.
                rows = -1;
                Utils.reportException(e);
            }
            // Check if we have atleast 2 batch to send
            if (rows >= 2) {
                // Throw the batch as payload
                try {
                    batches = dbAdapter.getBatches();
                    // Cleared before the sends start, so a send that fails queues its batch again.
                    dbAdapter.clearTable("zepto_impressions_batches");
                    impressionsAPI.submitEvents(batches);
                    return Result.success();
                } catch (Exception e) {
                    Utils.reportException(e);
                    // A failed read or clear leaves the batches table as it was, so those batches
                    // are tried again on a later run.
                    return Result.failure();
                }
            }
            if(running) handler.postDelayed(() -> {
                ImpressionsLoggerPeriodicWorker.this.doWork();
            }, ImpressionsConfig.workerIntervalMinutes * 60000);
            return Result.success();
        } catch(Exception e){
            Utils.reportException(e);
            return Result.failure();
        }
    }
    @Override
    public final void onStopped() {
        super.onStopped();
        // This stops further self-rescheduling only. A doWork call that is already posted still
        // runs.
        running = false;
    }
}
