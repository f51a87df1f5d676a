/*
 * Keeps the React application context from which getInfoGoogle builds its InstallReferrerClient.
 */
package com.lornetra.AppInstallerReferrer

import com.facebook.react.bridge.ReactApplicationContext

class GoogleInstallReferrerResolver(
  val reactContext: ReactApplicationContext
) {
  companion object
}
