/*
 * Completes a device registration once the reward fetch answers, and either outcome tells the
 * registration listener of success. On success it copies the registration body onto the owner's
 * registerModal. Then, depending on SymeTo's static flags, it may refresh rewardCache, preload web
 * content and fetch entry points.
 */
package com.symeto.sdk;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Reward-fetch callback run after a successful registration; storedCampaignIds is the campaign id
 * string read from prefs before the fetch.
 */
class RewardFetchCallback implements com.symeto.sdk.Interface.RewardInterface {
    /**
     * onSuccess casts this body to RegisterModal, so by then it must be a non-null RegisterModal.
     */
    public final retrofit2.Response response;
    public final java.lang.String storedCampaignIds;
    public final RegisterDeviceCallback parent;

    public RewardFetchCallback(RegisterDeviceCallback parent, retrofit2.Response response, java.lang.String str) {
        this.parent = parent;
        this.response = response;
        this.storedCampaignIds = str;
    }

    @Override
    public final void onFailure(java.lang.String str) {
        com.symeto.sdk.Utils.Comman.printErrorLogs(str);
        // A failed fetch is only logged and is still reported to the listener as success, and
        // nothing else runs.
        this.parent.listener.onSuccess();
    }

    @Override
    public final void onSuccess(com.symeto.sdk.Modal.RewardModel rewardModel) {
        // Copies the registration body onto the shared registerModal again before notifying the
        // listener.
        this.parent.owner.registerModal.setData(((com.symeto.sdk.Modal.RegisterModal) this.response.body()).getData());
        this.parent.owner.registerModal.setSuccess(((com.symeto.sdk.Modal.RegisterModal) this.response.body()).getSuccess());
        // This call comes after both setters, so a listener that reads registerModal sees this
        // response. The cache, preload and entry-point work starts only after the listener
        // returns.
        this.parent.listener.onSuccess();
        if (com.symeto.sdk.SymeTo.preloadEnabled) {
            // Caches are refreshed when the campaign ids changed since they were stored, or when
            // either cached string is empty.
            if (!this.storedCampaignIds.equalsIgnoreCase(com.symeto.sdk.SymeTo.campaignIds) || SymeTo.rewardCache.rewardData.isEmpty() || SymeTo.rewardCache.programData.isEmpty()) {
                // storedCampaignIds must be non-null here. A null campaignIds counts as changed.
                // Case is ignored, so stored "a1" against current "A1" refreshes only when a cache
                // string is empty.
                SymeTo.rewardCache.refreshProgramData();
                SymeTo.rewardCache.refreshRewardData();
            }
            android.content.Context context = this.parent.context;
            if (com.symeto.sdk.SymeTo.preloadEnabled) {
                // Preloads the web content off-screen; errors are only logged
                Observable observable = Observable.fromCallable(new WebPreloadTask(context)).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread());
                PreloadErrorLogger errorLogger = new PreloadErrorLogger();
                // Subscribing posts the task to the main thread's handler, so it runs later on the
                // main thread rather than inside this call. Its result is dropped, and any error
                // goes to errorLogger.
                observable.subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), errorLogger);
            }
        }
        // Entry points are fetched only once per load; entryPointsLoaded stays false after a
        // failed fetch, so a later registration retries.
        if (com.symeto.sdk.SymeTo.entryPointsEnabled && !com.symeto.sdk.SymeTo.entryPointsLoaded) {
            this.parent.owner.fetchEntryPoints(this.parent.context);
        }
    }
}
