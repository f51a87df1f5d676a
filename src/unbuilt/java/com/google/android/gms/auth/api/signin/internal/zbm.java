/*
 * Signs out everywhere: a() clears the shared zbn storage, asks every registered GoogleApiClient
 * to sign out, and then reports the sign-out to GoogleApiManager.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.GoogleApiManager;
import com.google.android.gms.common.logging.Logger;

import java.util.Iterator;

public final class zbm {
    public static final Logger a = new Logger("GoogleSignInCommon", new String[0]);

    public static void a(Context context) {
        zbn instance = zbn.a(context);
        // The storage is cleared first, so it is already empty by the time the clients sign out.
        instance.b();
        Iterator<GoogleApiClient> it = GoogleApiClient.getAllClients().iterator();
        while (it.hasNext()) {
            it.next().maybeSignOut();
        }
        GoogleApiManager.reportSignOut();
    }

}
