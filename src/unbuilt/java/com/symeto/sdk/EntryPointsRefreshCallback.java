/*
 * Handles later entry-point responses. It reads and writes the static SymeTo fields
 * entryPointsEtag and entryPointsModel, and broadcasts through SymeTo.appContext rather than a
 * context of its own. Every response first sends a diagnostics report with its code and body; a
 * failure only sends a report with the throwable's message. A response is used only when it is a
 * 200 whose body has success true and a non-null data list.
 */
package com.symeto.sdk;

import android.content.Intent;

import com.symeto.sdk.Modal.EntryPointsModel;
import com.symeto.sdk.Utils.CGConstants;

import java.net.HttpURLConnection;

/**
 * Entry-point refresh callback; it updates only when data was already loaded, and skips unchanged
 * payloads by etag.
 */
class EntryPointsRefreshCallback implements retrofit2.Callback<EntryPointsModel> {
    @Override
    public final void onFailure(retrofit2.Call<EntryPointsModel> call, Throwable th) {
        java.util.ArrayList<com.symeto.sdk.Modal.MetaData> arrayList = new java.util.ArrayList();
        arrayList.add(new com.symeto.sdk.Modal.MetaData("EntryPoint API onFailure ", "" + th.getMessage()));
        SymeTo.diagnosticsHelper.sendDiagnosticsReport("CGMetrics - SDK EntryPoints Failure", CGConstants.CG_LOGGING_EVENTS.METRICS, arrayList);
    }

    @Override
    public final void onResponse(retrofit2.Call<EntryPointsModel> call, retrofit2.Response<EntryPointsModel> response) {
        java.util.ArrayList<com.symeto.sdk.Modal.MetaData> arrayList = new java.util.ArrayList();
        String json = new com.google.gson.Gson().toJson(response.body());
        arrayList.add(new com.symeto.sdk.Modal.MetaData("EntryPoint API response code", "" + response.raw().code()));
        arrayList.add(new com.symeto.sdk.Modal.MetaData("EntryPoint API response body - ", json));
        SymeTo.diagnosticsHelper.sendDiagnosticsReport("CGMetrics - SDK EntryPoints Response ", CGConstants.CG_LOGGING_EVENTS.METRICS, arrayList);
        // A null success value counts as false here.
        if (response.raw().code() == HttpURLConnection.HTTP_OK && response.body() != null && ((EntryPointsModel) response.body()).getSuccess() != null && ((EntryPointsModel) response.body()).getSuccess().booleanValue() && ((EntryPointsModel) response.body()).getEntryPointsData() != null) {
            // A repeated etag ends processing with no broadcast; a response without an etag is
            // always treated as new.
            if (response.raw().headers().get("etag") != null) {
                // The etags are compared ignoring case, so a stored "v1" and a header "V1" match
                // and the response is dropped.
                if (response.raw().headers().get("etag").equalsIgnoreCase(SymeTo.entryPointsEtag)) {
                    return;
                }
                SymeTo.entryPointsEtag = response.raw().headers().get("etag");
            }
            // Nothing is replaced before the first full load has filled entryPointsModel with
            // data.
            if (SymeTo.entryPointsModel != null && SymeTo.entryPointsModel.getEntryPointsData() != null) {
                // The whole model is replaced by the new body; nothing from the old model is
                // merged in.
                SymeTo.entryPointsModel = (EntryPointsModel) response.body();
                System.out.println("Broadcast Entrypoint");
                // The data broadcast is sent before updateEntryPoints and the MQTT broadcast after
                // it.
                SymeTo.appContext.sendBroadcast(new Intent("SYMETO_ENTRY_POINT_DATA"));
                SymeTo.updateEntryPoints(SymeTo.appContext, SymeTo.entryPointsModel);
                SymeTo.appContext.sendBroadcast(new Intent("CG_MQTT_ENTRYPOINT_DATA_RECEIVED"));
            }
        }
    }

    /**
     * The callback holds no state, so one instance can serve any number of calls.
     */
    public EntryPointsRefreshCallback() {
    }
}
