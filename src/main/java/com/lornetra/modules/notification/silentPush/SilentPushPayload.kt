/*
 * One silent push: the action type string used to find its handler, plus optional data.
 */
package com.lornetra.modules.notification.silentPush

data class SilentPushPayload(val actionType: String, val data: Map<String, Any?>?)
