/*
 * Reads notification fields that may arrive as strings or as typed values. Missing or unparsable
 * entries become false or null.
 */
package com.lornetra.modules.notification.utils

object NotificationDataUtils {
    
    /**
     * Only a Boolean true, or a string equal to "true" ignoring case, counts as ongoing.
     */
    fun isOngoing(data: Map<String, Any?>): Boolean {
        return when (val ongValue = data["z_ong"]) {
            is String -> ongValue.toBoolean()
            is Boolean -> ongValue
            else -> false
        }
    }
    
    fun getRepeatTimes(data: HashMap<String, Any?>): Int? {
        return when (val repeatTimesValue = data["z_r_t"]) {
            is String -> repeatTimesValue.toIntOrNull()
            is Number -> repeatTimesValue.toInt()
            else -> null
        }
    }
    
    fun getLongValue(key: String, data: Map<String, Any?>): Long? {
        return when (val value = data[key]) {
            is String -> value.toLongOrNull()
            is Number -> value.toLong()
            else -> null
        }
    }
}
