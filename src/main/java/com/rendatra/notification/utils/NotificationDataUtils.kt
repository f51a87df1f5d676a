/*
 * Reads repeat and ongoing fields from a payload whose values may be strings or typed values. Any
 * other type, or text that does not parse, gives false or null instead of throwing.
 */
package com.rendatra.notification.utils

object NotificationDataUtils {
    
    fun isOngoing(data: Map<String, Any?>): Boolean = when (val v = data["z_ong"]) {
        is String -> v.toBoolean()
        is Boolean -> v
        else -> false
    }

    /**
     * A fractional number such as 2.0 is truncated to 2.
     */
    fun getRepeatTimes(data: HashMap<String, Any?>): Int? = when (val v = data["z_r_t"]) {
        is String -> v.toIntOrNull()
        is Number -> v.toInt()
        else -> null
    }

    fun getLongValueForKey(key: String, data: Map<String, Any?>): Long? = when (val v = data[key]) {
        is String -> v.toLongOrNull()
        is Number -> v.toLong()
        else -> null
    }
}
