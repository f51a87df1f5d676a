/*
 * Empty class that declares no fields or methods.
 */
package com.lornetra.notification;

public class NotificationHelper {
}
