/*
 * Handles the answer to a certificate download. A 2xx response with a body is saved with
 * Prefs.putEncKey under SSL_CERTIFICATE_STRING, and SymeTo.sslCertificate is then rebuilt through
 * readSslCertificate.
 */
package com.symeto.sdk;

import com.symeto.sdk.Utils.Prefs;

/**
 * Stores a downloaded SSL certificate string and reloads sslCertificate from it; failures are
 * ignored and the old value stays.
 */
class SslCertificateCallback implements retrofit2.Callback<String> {
    public final SymeTo owner;

    public SslCertificateCallback(SymeTo owner) {
        this.owner = owner;
    }

    @Override
    public final void onFailure(retrofit2.Call<String> call, Throwable th) {
    }

    @Override
    public final void onResponse(retrofit2.Call<String> call, retrofit2.Response<String> response) {
        if (response.raw().isSuccessful() && response.body() != null) {
            Prefs.putEncKey(SymeTo.appContext, "SSL_CERTIFICATE_STRING", (String) response.body());
            SymeTo.sslCertificate = SymeTo.readSslCertificate();
        }
    }
}
