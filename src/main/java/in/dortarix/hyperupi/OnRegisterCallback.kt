/*
 * UPIUtils.sendSms passes this a hook that unregisters its SMS status receiver.
 */
package `in`.dortarix.hyperupi

/**
 * Hands the bridge a hook to run when the bridge is reset.
 */
interface OnRegisterCallback {
    fun onRegistered(callback: ResetCallback)
}
