/*
 * Reads Meta's install referrer for this app from a content provider exposed by an installed
 * Facebook, Instagram or Facebook Lite app. getReferrerMap takes the Facebook application ID from
 * the manifest metadata. It then queries the first provider authority that resolves, at a URI
 * ending in that ID, and copies the first row's columns into a React map of strings. A missing ID,
 * provider, cursor or first row returns null instead of a map, and so does any thrown failure.
 */
package com.lornetra.AppInstallerReferrer

import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap

class MetaInstallReferrerResolver(
  val reactContext: ReactApplicationContext
) {

  companion object {
    private val installReferrerProviders = listOf(
      "com.facebook.katana.provider.InstallReferrerProvider", // Facebook
      "com.instagram.contentprovider.InstallReferrerProvider", // Instagram
      "com.facebook.lite.provider.InstallReferrerProvider", // FB Lite
    )
  }

  fun getReferrerMap(): WritableMap? {
    val context = reactContext

    // A missing metadata key or a failed lookup gives a null ID; for example "fb1234 " loses its
    // prefix and then its trailing space, becoming "1234".
    val appId = runCatching {
      val ai = context.packageManager.getApplicationInfo(
        context.packageName,
        PackageManager.GET_META_DATA
      )
      ai.metaData
        ?.getString("com.facebook.sdk.ApplicationId")
        ?.removePrefix("fb")
        ?.trim()
    }.getOrNull()

    // Blank IDs stop here as well as null ones, because the ID forms the last path segment of the
    // provider URI.
    if (appId.isNullOrBlank()) return null

    // Any failure while locating or reading the provider yields no result
    try {
      val pm = context.packageManager
      // List order sets priority, Facebook before Instagram before Facebook Lite, and only the
      // first authority that resolves is queried.
      val authority = installReferrerProviders.firstOrNull { pkg ->
        pm.resolveContentProvider(pkg, 0) != null
      } ?: return null

      val uri = Uri.parse("content://$authority/$appId")

      val projection = arrayOf(
        "install_referrer",
        "is_ct",
        "actual_timestamp"
      )

      val cursor: Cursor = runCatching {
        context.contentResolver.query(
          uri,
          projection,
          null,
          null,
          null
        )
      }.getOrNull() ?: return null

      // use closes the cursor on every exit, including the early return when there is no row; only
      // the first row is read.
      cursor.use { c ->
        if (!c.moveToFirst()) return null

        val referrerIdx = c.getColumnIndex("install_referrer")
        val actualIdx = c.getColumnIndex("actual_timestamp")
        val isCtIdx = c.getColumnIndex("is_ct")

        // A column absent from the result has index -1, so its entry becomes an empty string in
        // the map rather than causing a failure.
        val referrer = if (referrerIdx >= 0) c.getString(referrerIdx) else null
        val actualTimestamp = if (actualIdx >= 0) c.getLong(actualIdx) else null
        val isCt = if (isCtIdx >= 0) c.getInt(isCtIdx) else null

        return Arguments.createMap().apply {
          putString("meta_provider", authority)
          putString("meta_provider_uri", uri.toString())
          putString("meta_install_referrer_raw", referrer.orEmpty())
          putString("meta_actual_timestamp_seconds", actualTimestamp?.toString().orEmpty())
          putString("meta_is_ct", isCt?.toString().orEmpty())
          // Any value other than 1 or 0, or a missing column, is labelled UNKNOWN.
          putString(
            "meta_is_ct_label",
            when (isCt) {
              1 -> "CT"    // Clicked Through
              0 -> "VT"    // View Through
              else -> "UNKNOWN"
            }
          )

        }
      }
    } catch (e: Throwable) {
      return null
    }
  }
}
