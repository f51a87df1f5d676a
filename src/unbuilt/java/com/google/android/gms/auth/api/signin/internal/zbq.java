/*
 * Binder stub for the sign-in callback interface: g() decodes each incoming transaction by its
 * code and forwards it to a zbr handler. Code 101 carries an account and a status for o4, 102 a
 * status for Y9, and 103 a status for y9. These are the same numbers zbg, zbi and zbk send in
 * their requests.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class zbq extends com.google.android.gms.internal.auth_api.zbb implements zbr {
    public zbq() {
        // This descriptor string identifies the interface this binder serves.
        super("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
    }

    @Override
    public final boolean g(int i, Parcel parcel, Parcel reply) {
        if (i == 101) {
            GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) com.google.android.gms.internal.auth_api.zbc.a(parcel, GoogleSignInAccount.CREATOR);
            Status status = (Status) com.google.android.gms.internal.auth_api.zbc.a(parcel, Status.CREATOR);
            com.google.android.gms.internal.auth_api.zbc.b(parcel);
            o4(googleSignInAccount, status);
        } else if (i != 102) {
            if (i != 103) {
                // Any other code returns false and writes no reply.
                return false;
            } else {
                Status status = (Status) com.google.android.gms.internal.auth_api.zbc.a(parcel, Status.CREATOR);
                com.google.android.gms.internal.auth_api.zbc.b(parcel);
                y9(status);
            }
        } else {
            Status status = (Status) com.google.android.gms.internal.auth_api.zbc.a(parcel, Status.CREATOR);
            com.google.android.gms.internal.auth_api.zbc.b(parcel);
            Y9(status);
        }
        // Only the three known codes reach this point, and each one gets a reply marking that no
        // exception occurred.
        reply.writeNoException();
        return true;
    }
}
