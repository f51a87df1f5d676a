/*
 * Declares an empty class that has no members, state or behaviour.
 */
package com.lornetra.modules.notification.constants

class NotificationStatus {

}
