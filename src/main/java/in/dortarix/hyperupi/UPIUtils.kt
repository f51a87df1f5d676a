/*
 * Each read goes straight to an Android system service or content provider and returns its result
 * as a JSON string or a boolean. sendSms first registers a private receiver for sent-status
 * broadcasts. It then hands the receiver's unregister hook to the caller through
 * OnRegisterCallback. Finally it sends the message parts with one status intent per part.
 */
package `in`.dortarix.hyperupi

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.provider.ContactsContract
import android.provider.Settings
import android.telephony.SmsManager
import android.telephony.SubscriptionManager
import androidx.core.content.ContextCompat
import `in`.dortarix.hyper.core.BridgeComponents
import org.json.JSONArray
import org.json.JSONObject

/**
 * Device and SIM reads for the UPI bridge, and SMS sending for device binding.
 */
class UPIUtils(private val bridgeComponents: BridgeComponents) {
    /**
     * The context is captured once at construction, so later changes to the bridge's context are
     * not seen here.
     */
    private val context: Context = bridgeComponents.context

    fun getContactList(): String {
        val contacts = JSONArray()
        // A null cursor gives "[]". The Phone table has one row per number, so a contact with two
        // numbers appears twice.
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                // Indexes 0 and 1 follow the projection order: display name first, then number.
                contacts.put(JSONObject().put("name", cursor.getString(0)).put("number", cursor.getString(1)))
            }
        }
        return contacts.toString()
    }

    @SuppressLint("MissingPermission")
    fun getSimOperators(): String? {
        return try {
            val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            val operators = JSONArray()
            // A null subscription list gives "[]". For example, one active SIM in slot 0 yields
            // [{"slotId":0, ...}].
            subscriptionManager.activeSubscriptionInfoList?.forEach {
                operators.put(
                    JSONObject().put("slotId", it.simSlotIndex).put("subscriptionId", it.subscriptionId)
                        .put("carrierName", it.carrierName?.toString()).put("displayName", it.displayName?.toString())
                )
            }
            operators.toString()
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException("UPIUtils", "api_call", "system", "upi_utils", "Exception in getSimOperators", e)
            // A null result, unlike "[]", means the read failed rather than that no SIM is active.
            null
        }
    }

    fun getDeviceDetails(): String = JSONObject()
        .put("deviceId", bridgeComponents.sessionInfoInterface.deviceId)
        .put("manufacturer", Build.MANUFACTURER)
        .put("model", Build.MODEL)
        .put("osVersion", Build.VERSION.RELEASE)
        .put("sdkVersion", Build.VERSION.SDK_INT)
        .put("packageName", context.packageName)
        .toString()

    fun isAirplaneModeOn(): Boolean =
        Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0

    @SuppressLint("MissingPermission")
    fun isSimActive(slot: Int): Boolean {
        val subscriptionManager = context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
        // Returns true when the given zero-based slot holds an active subscription.
        return subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(slot) != null
    }

    /**
     * Sends the parts to the number in source from the SIM whose subscription id is simId (the
     * default SIM when it is not a number). The sent-status receiver stays registered until the
     * bridge resets.
     */
    fun sendSms(title: String, text: Array<String>, source: String?, destination: String, simId: String?, onRegisterCallback: OnRegisterCallback) {
        try {
            // The title is part of the action, so each send's broadcasts stay apart. For example,
            // title "bind" gives <package>.UPI_SMS_SENT.bind.
            val action = "${context.packageName}.UPI_SMS_SENT.$title"
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // resultCode is the sent status of one part, and it is logged together with
                    // the title and destination.
                    bridgeComponents.trackerInterface.trackAction("system", "info", "upi_utils", "SMS_SENT", "$title $destination $resultCode")
                }
            }
            // The receiver is registered before sending so that no status broadcast is missed. It
            // is not exported, so only this app can deliver to it.
            ContextCompat.registerReceiver(context, receiver, IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED)
            // The caller keeps this hook, and calling reset unregisters the receiver. Until then,
            // each sendSms call adds another registered receiver.
            onRegisterCallback.onRegistered(object : ResetCallback {
                override fun reset() {
                    context.unregisterReceiver(receiver)
                }
            })
            // "2" selects subscription 2, while null or "sim1" falls back to the default
            // SmsManager.
            val subscriptionId = simId?.toIntOrNull()
            val smsManager = context.getSystemService(SmsManager::class.java).let {
                if (subscriptionId != null) it.createForSubscriptionId(subscriptionId) else it
            }
            // There is one PendingIntent per part, so the receiver fires once for each part sent.
            // The explicit package keeps the broadcast inside the app.
            val sentIntents = ArrayList(text.map {
                PendingIntent.getBroadcast(context, 0, Intent(action).setPackage(context.packageName), PendingIntent.FLAG_IMMUTABLE)
            })
            // No delivery intents are passed, so only the sent status of each part is reported.
            smsManager.sendMultipartTextMessage(source, null, ArrayList(text.toList()), sentIntents, null)
        } catch (e: Exception) {
            // Any failure is only logged and the caller gets no result. A receiver registered
            // before the failure stays registered until reset.
            bridgeComponents.trackerInterface.trackAndLogException("UPIUtils", "api_call", "system", "upi_utils", "Exception in sendSms", e)
        }
    }
}
