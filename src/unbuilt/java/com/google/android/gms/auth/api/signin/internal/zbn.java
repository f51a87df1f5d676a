/*
 * Process-wide singleton that wraps the sign-in Storage. The first call to a() builds it from the
 * application context. The constructor calls the storage's b(), reads the stored default account
 * key, and parses that account's options string if one is stored. b() clears every stored value
 * while holding the storage's lock.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public final class zbn {
    public static zbn b;
    public final Storage a;

    public static synchronized zbn a(Context context) {
        // Taking the application context keeps the singleton from holding on to a shorter-lived
        // context such as an activity.
        Context applicationContext = context.getApplicationContext();
        zbn signInStorage;
        synchronized (zbn.class) {
            signInStorage = b;
            if (signInStorage == null) {
                signInStorage = new zbn(applicationContext);
                b = signInStorage;
            }
        }
        return signInStorage;
    }

    public zbn(Context context) {
        this.a = Storage.a(context);
        this.a.b();
        String accountKey = this.a.d("defaultGoogleSignInAccount");
        // A null or empty key skips the options lookup completely.
        if (!TextUtils.isEmpty(accountKey)) {
            String options = this.a.d(Storage.g("googleSignInOptions", accountKey));
            if (options != null) {
                try {
                    GoogleSignInOptions.b(options);
                } catch (JSONException e) {
                    // Options that cannot be parsed are ignored.
                }
            }
        }
    }

    public final synchronized void b() {
        Storage storage = this.a;
        ReentrantLock lock = storage.a;
        // lock() is called before the try block, so the finally block only unlocks a lock that is
        // actually held.
        lock.lock();
        try {
            storage.b.edit().clear().apply();
        } finally {
            lock.unlock();
        }
    }
}
