/*
 * Fills an image slot in a custom notification layout. The caller's RemoteViews must use a layout
 * that contains R.id.largeImage. The view is made visible whatever its layout default is.
 */
package com.rendatra.falconModule

import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews
import com.rendatra.R

object FalconNotificationUtils {
    /**
     * Shows the bitmap in the layout's R.id.largeImage view, described by altText.
     */
    fun applyImage(remoteViews: RemoteViews, bitmap: Bitmap, altText: String) {
        remoteViews.setImageViewBitmap(R.id.largeImage, bitmap)
        remoteViews.setContentDescription(R.id.largeImage, altText)
        remoteViews.setViewVisibility(R.id.largeImage, View.VISIBLE)
    }
}
