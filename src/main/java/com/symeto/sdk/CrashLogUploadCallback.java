/*
 * A Retrofit callback for a crash log upload that only writes debug logs; it never retries and
 * never reports back to a caller.
 */
package com.symeto.sdk;

import com.symeto.sdk.Modal.RegisterModal;

/**
 * Callback for the crash log upload; failures and non-200 codes are dropped silently.
 */
class CrashLogUploadCallback implements retrofit2.Callback<RegisterModal> {
    @Override
    public final void onFailure(retrofit2.Call<RegisterModal> call, Throwable th) {
    }

    @Override
    public final void onResponse(retrofit2.Call<RegisterModal> call, retrofit2.Response<RegisterModal> response) {
        try {
            // Checks the raw HTTP code, so only exactly 200 logs success; any other code, 201 or
            // 204 included, returns silently.
            if (response.raw().code() != 200) {
                return;
            }
            com.symeto.sdk.Utils.Comman.printDebugLogs("Crash Log sended");
        } catch (Exception e) {
            // Any exception here is logged rather than thrown into Retrofit's callback thread.
            com.symeto.sdk.Utils.Comman.printDebugLogs(e.toString());
        }
    }

    public CrashLogUploadCallback() {
    }
}
