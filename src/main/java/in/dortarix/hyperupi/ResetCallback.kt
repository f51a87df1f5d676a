/*
 * This is a single hook; in UPIUtils.sendSms, reset unregisters the SMS sent receiver.
 */
package `in`.dortarix.hyperupi

interface ResetCallback {
    fun reset()
}
