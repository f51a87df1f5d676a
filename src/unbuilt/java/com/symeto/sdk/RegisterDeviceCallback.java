/*
 * Handles the device registration response. It is built with the caller's listener and a
 * diagnostics list gathered before the call, and sends that list once at the end of every
 * response, though not from onFailure. A 200 whose body has success "true", data and a user copies
 * success and data into owner.registerModal and sets SymeTo.currentUser and the SentryHelper user.
 * It then writes the client id, user id and token to encrypted prefs, creates the MQTT identifier
 * if none is stored, clears per-user state when the anonymous id changes, and ends by calling
 * owner.fetchRewards. Every other outcome reports an error and fails the listener; the success
 * path does not call the listener here but hands this callback and the response to
 * RewardFetchCallback.
 */
package com.symeto.sdk;

import android.os.Build;

import com.symeto.sdk.Interface.DataListner;
import com.symeto.sdk.Modal.RegisterModal;
import com.symeto.sdk.Utils.CGConstants;
import com.symeto.sdk.Utils.Prefs;
import com.symeto.sdk.Utils.SentryHelper;
import com.symeto.sdk.mqtt.CGMqttClientHelper;

import java.net.HttpURLConnection;
import java.util.UUID;

/**
 * Handles the device registration response and, on success, persists the user identity, resets
 * per-user state and starts the reward fetch.
 */
class RegisterDeviceCallback implements retrofit2.Callback<RegisterModal> {
    public final android.content.Context context;
    /**
     * Collected by the caller before the request; sent only after a response arrives.
     */
    public final java.util.ArrayList<com.symeto.sdk.Modal.MetaData> diagnostics;
    public final SymeTo owner;
    public final DataListner listener;
    /**
     * Used only to turn the response body into JSON for logging.
     */
    public final com.google.gson.Gson gson;

    public RegisterDeviceCallback(SymeTo owner, com.google.gson.Gson gson, android.content.Context context, DataListner listener, java.util.ArrayList<com.symeto.sdk.Modal.MetaData> arrayList) {
        this.owner = owner;
        this.gson = gson;
        this.context = context;
        this.listener = listener;
        this.diagnostics = arrayList;
    }

    @Override
    public final void onFailure(retrofit2.Call<RegisterModal> call, Throwable th) {
        // The listener gets the throwable's text here, while failed responses give "Please Try
        // Again".
        String str = "" + th;
        com.symeto.sdk.Utils.Comman.printErrorLogs(str);
        java.util.ArrayList<com.symeto.sdk.Modal.MetaData> arrayList = new java.util.ArrayList();
        arrayList.add(new com.symeto.sdk.Modal.MetaData("failure", "" + th));
        SymeTo.diagnosticsHelper.sendDiagnosticsReport("CGMetrics - SDK Register Failure", CGConstants.CG_LOGGING_EVENTS.METRICS, arrayList);
        SymeTo.getInstance().reportError(this.context, "Registration Api Fails" + th);
        this.listener.onFailure(str);
    }

    @Override
    public final void onResponse(retrofit2.Call<RegisterModal> call, retrofit2.Response<RegisterModal> response) {
        com.symeto.sdk.Utils.Comman.printErrorLogs("TGG registerDevice API call Compleetd");
        com.symeto.sdk.Utils.Comman.printDebugLogs("Registration API " + response.raw().code());
        // A null body becomes the text null, so logging still works before the null check.
        String json = this.gson.toJson(response.body());
        com.symeto.sdk.Utils.Comman.printDebugLogs("Registration response " + json);
        java.util.ArrayList<com.symeto.sdk.Modal.MetaData> arrayList = new java.util.ArrayList();
        arrayList.add(new com.symeto.sdk.Modal.MetaData("Registration API code", "" + response.raw().code()));
        arrayList.add(new com.symeto.sdk.Modal.MetaData("Registration API response body", "" + json));
        SymeTo.diagnosticsHelper.sendDiagnosticsReport("CGMetrics - SDK Register Response ", CGConstants.CG_LOGGING_EVENTS.METRICS, arrayList);
        int code = response.raw().code();
        // Only HTTP 200 counts; any other code, including 401, fails the listener with "Please Try
        // Again".
        if (code == HttpURLConnection.HTTP_OK) {
            if (response.body() != null) {
                // Success needs success equal to "true" (case ignored) plus non-null data and
                // user; otherwise it is handled like a null body.
                if (((RegisterModal) response.body()).success != null && ((RegisterModal) response.body()).success.equalsIgnoreCase("true") && ((RegisterModal) response.body()).getData() != null && ((RegisterModal) response.body()).getData().getUser() != null) {
                    SymeTo.diagnosticsHelper.sendDiagnosticsReport("CGMetrics - SDK Register Success", CGConstants.CG_LOGGING_EVENTS.METRICS, new java.util.ArrayList());
                    // The owner's registerModal is updated in place rather than replaced by the
                    // response body.
                    this.owner.registerModal.setSuccess(((RegisterModal) response.body()).success);
                    this.owner.registerModal.setData(((RegisterModal) response.body()).getData());
                    // currentUser and the Sentry user are set before prefs are written, so error
                    // reports after this point carry the user.
                    SymeTo.currentUser = this.owner.registerModal.getData().getUser();
                    SentryHelper.getInstance().setupUser(this.owner.registerModal.getData().getUser().getUserId(), this.owner.registerModal.getData().getUser().getClient());
                    new com.google.gson.Gson().toJson(SymeTo.currentUser);
                    if (!(((RegisterModal) response.body()).getData() == null || ((RegisterModal) response.body()).getData().getUser() == null || ((RegisterModal) response.body()).getData().getUser().getClient() == null)) {
                        // Skipped when the client is null, so an earlier stored clientId stays.
                        Prefs.putEncKey(this.context, "clientId", ((RegisterModal) response.body()).getData().getUser().getClient());
                    }
                    // The MQTT identifier is created once per install and kept across
                    // registrations.
                    if (Prefs.getEncKey(this.context, "mqtt_identifier").isEmpty()) {
                        Prefs.putEncKey(this.context, "mqtt_identifier", UUID.randomUUID().toString());
                    }
                    if (SymeTo.anonymousEnabled) {
                        // A null anonymous id in the response, or one equal to the stored id
                        // ignoring case (stored "a1", response "A1"), skips the reset and keeps
                        // the stored id.
                        String encKey = Prefs.getEncKey(this.context, "anonymous_id");
                        // A changed anonymous id means a different user, so daily dates, shown
                        // campaigns and dismissed entry points are cleared in both prefs and
                        // memory before the new id is stored.
                        if (!(((RegisterModal) response.body()).getData().getUser().getAnonymousId() == null || ((RegisterModal) response.body()).getData().getUser().getAnonymousId().equalsIgnoreCase(encKey))) {
                            Prefs.putEncKey(this.context, "floating_daily_date", "");
                            Prefs.putEncKey(this.context, "daily_date", "");
                            Prefs.putCampaignIdObject(this.context, null);
                            Prefs.putEncCampaignIdObject(this.context, null);
                            Prefs.putDismissedEntryPoints(this.context, null);
                            Prefs.putEncDismissedEntryPoints(this.context, null);
                            SymeTo.displayedCampaigns = new java.util.HashMap<>();
                            SymeTo.dismissedEntryPoints = new java.util.ArrayList<>();
                            Prefs.putEncKey(this.context, "anonymous_id", ((RegisterModal) response.body()).getData().getUser().getAnonymousId());
                        }
                    }
                    // userRegistered and is_login are set only when the response carries a user
                    // id.
                    if (((RegisterModal) response.body()).getData().getUser().getUserId() != null) {
                        Prefs.putEncKey(this.context, "symeto_user_id", ((RegisterModal) response.body()).getData().getUser().getUserId());
                        // The id is read back right after it is written, only to log it.
                        com.symeto.sdk.Utils.Comman.printDebugLogs("UserId " + Prefs.getEncKey(this.context, "symeto_user_id"));
                        SymeTo.userRegistered = true;
                        Prefs.putEncKey(this.context, "is_login", "true");
                    }
                    // A missing token leaves any earlier stored token in place.
                    if (((RegisterModal) response.body()).getData().getToken() != null) {
                        Prefs.putEncKey(this.context, "symeto_user_token", ((RegisterModal) response.body()).getData().getToken());
                    }
                    // Drops the current MQTT connection so it can be reopened with the new
                    // identity.
                    if (SymeTo.mqttEnabled) {
                        CGMqttClientHelper.getInstance().clientManager.getClient().disconnect();
                    }
                    // Post-registration setup runs only above API 23.
                    if (SymeTo.postRegistrationEnabled && Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        SymeTo.setupAfterRegistration(this.owner);
                    }
                    // Seeds the in-memory reward cache from prefs so the reward callback can tell
                    // whether it is empty.
                    if (SymeTo.preloadEnabled) {
                        SymeTo.rewardCache.programData = Prefs.getEncKey(this.context, "PROGRAM_DATA");
                        SymeTo.rewardCache.rewardData = Prefs.getEncKey(this.context, "REWARD_DATA");
                    }
                    // The campaign id string is read before the fetch so the reward callback can
                    // compare it with the current ids.
                    String key = Prefs.getKey(this.context, "CAMPAIGN_ID_STRING");
                    // Registration finishes in RewardFetchCallback, which receives this callback,
                    // the response and the campaign id string read above with getKey rather than
                    // getEncKey.
                    this.owner.fetchRewards(this.context, new RewardFetchCallback(this, response, key));
                } else {
                    // Covers a 200 whose success is not "true" or whose data or user is null; it
                    // is reported with the same text as a null body.
                    String str2 = String.valueOf(code);
                    SymeTo.getInstance().reportError(this.context, "Response Body Null+" + str2);
                    this.listener.onFailure("Please Try Again");
                }
            } else {
                String str = String.valueOf(code);
                SymeTo.getInstance().reportError(this.context, "Response Body Null+" + str);
                com.symeto.sdk.Utils.Comman.printErrorLogs("Response Body Null" + code);
                this.listener.onFailure("Please Try Again");
            }
        } else {
            // Any code other than 200, such as 401 or 500, is reported as "Registration Api"
            // followed by the code.
            String str3 = String.valueOf(code);
            SymeTo.getInstance().reportError(this.context, "Registration Api" + str3);
            com.symeto.sdk.Utils.Comman.printErrorLogs("400" + code);
            this.listener.onFailure("Please Try Again");
        }
        // Sent on every response path, after success or failure handling.
        SymeTo.diagnosticsHelper.sendDiagnosticsReport("CGDiagnostics - SDK User registration End", CGConstants.CG_LOGGING_EVENTS.DIAGNOSTICS, this.diagnostics);
    }
}
