/*
 * Gson-mapped QuantumLeap state: asId, the channel and its auth token, the current state, a
 * polling flag, timer settings, and an optional intent, uid and communication mode.
 */
package com.prirador.v2.android.sdk.network.model

import com.google.gson.annotations.SerializedName

public class QuantumLeap internal constructor(
    @SerializedName("asId")
    public val asId: String,
    @SerializedName("channel")
    public val channel: String,
    @SerializedName("channelAuthToken")
    public val channelAuthToken: String,
    @SerializedName("intent")
    public val intent: String?,
    @SerializedName("pollingRequired")
    public val isPollingRequired: Boolean,
    @SerializedName("state")
    public val state: String,
    @SerializedName("timerSettings")
    public val timerSettings: TimerSettings,
    @SerializedName("uid")
    public val uid: String?,
    @SerializedName("communicationMode")
    public val communicationMode: String?
) {
}
