/*
 * User info block inside OneTap, holding the user's identities plus a token and an ID token, all
 * required.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

public class MerchantUserInfo internal constructor(
    @SerializedName("identities")
    public val identities: List<Identity>,
    @SerializedName("token")
    public val token: String,
    @SerializedName("idToken")
    public val idToken: String
)
