/*
 * Handles the precaching response by comparing the asset hash sent by the server with the one
 * stored under hash_code, and leaves the stored value in owner.assetsHash. Only a 200 response
 * with a body, success true, data and a non-null hash reaches the comparison. Every other case
 * returns after at most a log line. On a mismatch it deletes the SymeTo folder under the documents
 * directory, starts SymeTo$26 with the compressed assets string and the new hash, and returns at
 * once.
 */
package com.symeto.sdk;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Environment;

import com.symeto.sdk.Modal.ConfigurationData;
import com.symeto.sdk.Utils.Prefs;

import java.io.File;
import java.net.HttpURLConnection;

import retrofit2.Callback;

/**
 * Checks the asset hash and, when it changes, wipes the local asset folder and starts a download
 * thread.
 */
class AssetsHashCallback implements Callback<ConfigurationData> {
    /**
     * owner.assetsHash is written on each response that reaches the comparison.
     */
    public final SymeTo owner;
    public final Context context;

    public AssetsHashCallback(SymeTo owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void onFailure(retrofit2.Call<ConfigurationData> call, Throwable th) {
        // A failed call is only logged; nothing is retried and no stored value changes.
        com.symeto.sdk.Utils.Comman.printErrorLogs("" + th);
    }

    @Override
    public final void onResponse(retrofit2.Call<ConfigurationData> call, retrofit2.Response<ConfigurationData> response) {
        com.symeto.sdk.Utils.Comman.printDebugLogs("Precaching API " + response.raw().code());
        // Any code other than 200, such as 500, skips straight to the error log at the end.
        if (response.raw().code() == HttpURLConnection.HTTP_OK) {
            if (response.body() != null) {
                // A null success value counts as false.
                if (Boolean.TRUE.equals(((ConfigurationData) response.body()).getSuccess())) {
                    if (((ConfigurationData) response.body()).getData() != null) {
                        if (((ConfigurationData) response.body()).getData().getHash() != null) {
                            String hash = ((ConfigurationData) response.body()).getData().getHash();
                            // Missing compressed assets become an empty string passed to the
                            // download thread.
                            String str = ((ConfigurationData) response.body()).getData().getcompressedAssets() != null ? ((ConfigurationData) response.body()).getData().getcompressedAssets() : "";
                            String encKey = Prefs.getEncKey(this.context, "hash_code");
                            // With no stored hash the empty string is used, so any server hash
                            // triggers a download.
                            if (encKey == null) {
                                this.owner.assetsHash = "";
                            } else {
                                this.owner.assetsHash = Prefs.getEncKey(this.context, "hash_code");
                            }
                            // The hashes are compared ignoring case, so a stored "ab12" and a
                            // server "AB12" count as equal and nothing is downloaded.
                            if (!hash.equalsIgnoreCase(this.owner.assetsHash)) {
                                File file = new File(new ContextWrapper(this.context).getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "SymeTo");
                                // The old folder is deleted before the download starts so stale
                                // files are not mixed with new ones.
                                SymeTo.deleteDirectory(file);
                                // This callback never writes hash_code itself; the new hash is
                                // handed to the thread.
                                new SymeTo$26(this.owner, this.context, str, hash).start();
                                return;
                            }
                            com.symeto.sdk.Utils.Comman.printDebugLogs("Resources are up to date");
                            return;
                        }
                        // A null hash ends here with no log.
                        return;
                    }
                    com.symeto.sdk.Utils.Comman.printDebugLogs("Assets Not found");
                    return;
                }
                return;
            }
            return;
        }
        com.symeto.sdk.Utils.Comman.printErrorLogs("" + response.raw().code());
    }
}
