/*
 * Handles the first entry-point response and keeps its result in the static SymeTo fields
 * entryPointsModel, entryPointsLoaded and bannerData. Each response first sends a diagnostics
 * report with the code and the body as JSON. A 200 with usable data stores the model and counts
 * banner contents per banner id. It then sends SYMETO_BANNER_LOADED, calls updateEntryPoints and
 * the registered entry-points callback, and sends SYMETO_ENTRY_POINT_DATA. A 401 hands off to
 * registerDevice with an EntryPointsRetryListener, which fetches again after registration; other
 * outcomes store an empty model whose success is false.
 */
package com.symeto.sdk;

import android.content.Context;
import android.content.Intent;

import com.symeto.sdk.Modal.EntryPointsModel;
import com.symeto.sdk.Utils.CGConstants;

import java.net.HttpURLConnection;

import retrofit2.Call;

/**
 * Initial entry-point load: stores the model, builds banner counts and notifies receivers; any
 * failure resets to an unsuccessful empty model.
 */
class EntryPointsCallback implements retrofit2.Callback<EntryPointsModel> {
    public final SymeTo owner;
    public final Context context;

    public EntryPointsCallback(SymeTo owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onFailure(Call<EntryPointsModel> call, Throwable th) {
        // A failed call swaps in a new empty model instead of keeping the previous one, and also
        // reports the throwable as diagnostics.
        SymeTo.entryPointsModel = new EntryPointsModel();
        SymeTo.entryPointsLoaded = false;
        SymeTo.entryPointsModel.setSuccess(Boolean.valueOf(false));
        com.symeto.sdk.Utils.Comman.printErrorLogs("" + th);
        java.util.ArrayList arrayList = new java.util.ArrayList();
        arrayList.add(new com.symeto.sdk.Modal.MetaData("failure", "" + th));
        SymeTo.diagnosticsHelper.sendDiagnosticsReport("CGMetrics - SDK EntryPoints Failure", CGConstants.CG_LOGGING_EVENTS.METRICS, arrayList);
    }

    @Override
    public final void onResponse(Call<EntryPointsModel> call, retrofit2.Response<EntryPointsModel> response) {
        com.symeto.sdk.Utils.Comman.printDebugLogs("EntryPoint API " + response.raw().code());
        java.util.ArrayList<com.symeto.sdk.Modal.MetaData> arrayList = new java.util.ArrayList();
        // A null body is serialized too, so the report always has both entries.
        String json = new com.google.gson.Gson().toJson(response.body());
        arrayList.add(new com.symeto.sdk.Modal.MetaData("EntryPoint API response code", "" + response.raw().code()));
        arrayList.add(new com.symeto.sdk.Modal.MetaData("EntryPoint API response body - ", json));
        SymeTo.diagnosticsHelper.sendDiagnosticsReport("CGMetrics - SDK EntryPoints Response ", CGConstants.CG_LOGGING_EVENTS.METRICS, arrayList);
        // 401 triggers registration with empty data, then a fresh fetch; the flags are left
        // unchanged meanwhile.
        if (response.raw().code() == 401) {
            com.symeto.sdk.Utils.Comman.printDebugLogs("--------401---------");
            // The registration gets an empty map; the retry listener keeps this callback so it can
            // reach the same owner and context.
            this.owner.registerDevice(this.context, new java.util.HashMap<>(), new EntryPointsRetryListener(this));
        } else if (response.raw().code() == HttpURLConnection.HTTP_OK) {
            // A 200 with a null body changes neither the model nor the loaded flag and sends no
            // broadcast.
            if (response.body() != null) {
                // A null or false success value, or a missing data list, falls through to the
                // reset below.
                if (Boolean.TRUE.equals(((EntryPointsModel) response.body()).getSuccess()) && ((EntryPointsModel) response.body()).getEntryPointsData() != null) {
                    SymeTo.diagnosticsHelper.sendDiagnosticsReport("CGMetrics - SDK EntryPoints Success", CGConstants.CG_LOGGING_EVENTS.METRICS, new java.util.ArrayList());
                    SymeTo.entryPointsLoaded = true;
                    SymeTo.entryPointsModel = (EntryPointsModel) response.body();
                    // Entries are read by index from the response body, which is the same list now
                    // held in entryPointsModel.
                    int size = ((EntryPointsModel) response.body()).getEntryPointsData().size();
                    // Banner id -> number of banner contents
                    java.util.HashMap hashMap = new java.util.HashMap();
                    for (int index = 0; index < size; index++) {
                        // Every entry needs mobile data, container, type and content present; a
                        // null in any of them throws.
                        if (((EntryPointsModel) response.body()).getEntryPointsData().get(index).getMobileData().getContainer().getType().equalsIgnoreCase("BANNER")) {
                            // A repeated banner id keeps the last count, e.g. two entries for one
                            // id with 3 then 5 contents store 5.
                            hashMap.put(((EntryPointsModel) response.body()).getEntryPointsData().get(index).getMobileData().getContainer().getBannerId(), Integer.valueOf(((EntryPointsModel) response.body()).getEntryPointsData().get(index).getMobileData().getContent().size()));
                        }
                    }
                    // The banner map becomes a JSON object, e.g. {"b1":2}, sent as the broadcast
                    // extra.
                    SymeTo.bannerData = new com.google.gson.Gson().toJsonTree(hashMap).g();
                    com.symeto.sdk.Utils.Comman.printDebugLogs(SymeTo.bannerData.toString());
                    // The banner broadcast goes out before updateEntryPoints runs, so its
                    // receivers get the counts first.
                    Intent intent = new Intent("SYMETO_BANNER_LOADED");
                    intent.putExtra("data", SymeTo.bannerData.toString());
                    this.context.sendBroadcast(intent);
                    SymeTo.updateEntryPoints(this.context, SymeTo.entryPointsModel);
                    // The callback fires after updateEntryPoints and before the final data
                    // broadcast.
                    SymeTo.entryPointsCallback.onEntryPointsLoaded();
                    com.symeto.sdk.Utils.Comman.printDebugLogs("Broadcast");
                    this.context.sendBroadcast(new Intent("SYMETO_ENTRY_POINT_DATA"));
                    return;
                }
                // Reached for a 200 whose success is not true or whose data list is null.
                SymeTo.entryPointsLoaded = false;
                SymeTo.entryPointsModel = new EntryPointsModel();
                SymeTo.entryPointsModel.setSuccess(Boolean.valueOf(false));
                com.symeto.sdk.Utils.Comman.printErrorLogs("" + SymeTo.entryPointsModel.getSuccess());
            }
        } else {
            // Covers every code other than 200 and 401, such as 500.
            SymeTo.entryPointsLoaded = false;
            SymeTo.entryPointsModel = new EntryPointsModel();
            SymeTo.entryPointsModel.setSuccess(Boolean.valueOf(false));
            com.symeto.sdk.Utils.Comman.printErrorLogs("" + SymeTo.entryPointsModel.getSuccess());
        }
    }
}
