/*
 * These are two static telephony checks that Java can call directly. Both return false when no
 * TelephonyManager service is available.
 */
package `in`.dortarix.hyperupi

import android.content.Context
import android.telephony.TelephonyManager

object SimUtils {
    @JvmStatic
    fun isSimSupport(context: Context): Boolean {
        // Any SIM state other than absent or unknown counts, including a SIM that is locked or
        // needs a PIN.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return telephonyManager != null && telephonyManager.simState != TelephonyManager.SIM_STATE_ABSENT &&
            telephonyManager.simState != TelephonyManager.SIM_STATE_UNKNOWN
    }

    @JvmStatic
    fun isDualSim(context: Context): Boolean {
        // With an activeModemCount of 2 on a dual-SIM phone this returns true; a count of 1
        // returns false.
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return telephonyManager != null && telephonyManager.activeModemCount > 1
    }
}
