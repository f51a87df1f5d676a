/*
 * Image template type implementing BaseTemplate; it stores only the payload map, not the context
 * or the builder.
 */
package com.rendatra.notification.factory.templates

import android.content.Context
import androidx.core.app.NotificationCompat

class ImageTemplate (
    context: Context,
    notificationBuilder: NotificationCompat.Builder,
    private val data: Map<String, Any?>
) : BaseTemplate {
}
