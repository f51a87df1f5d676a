package com.lornetra.modules.notification.factory.templates

import android.content.Context
import androidx.core.app.NotificationCompat

/**
 * Keeps the context, builder and payload map but declares no members.
 */
class ImageTemplate(
    private val context: Context, private val notificationBuilder: NotificationCompat.Builder,
    private val data: Map<String, Any?>
) : BaseTemplate {

}
