package com.lornetra.otpVerify.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.util.Base64
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal class AppSignature(context: Context) : ContextWrapper(context) {

  /**
   * Returns one code per signing certificate; the list is empty when the package lookup fails or
   * no signatures are reported.
   */
  fun getAppSignatures(): ArrayList<String> {
    val appCodes = ArrayList<String>()
    try {
      val packageName = packageName
      val packageManager = packageManager
      val signatures = packageManager.getPackageInfo(
        packageName,
        PackageManager.GET_SIGNATURES
      ).signatures

      // Each code is computed independently, so a package signed with several certificates yields
      // several entries.
      signatures?.forEach { signature ->
        val hash = hashSignature(packageName, signature.toCharsString())
        hash?.let {
          appCodes.add(String.format("%s", it))
        }
      }
    } catch (_: PackageManager.NameNotFoundException) {
    }
    return appCodes
  }

  companion object {
    private const val defaultFlags = Base64.NO_PADDING or Base64.NO_WRAP

    /**
     * Generates a SHA-256 hash for a given app package name and its signature.
     *
     * @param appPackageName Package name of the app.
     * @param appSignature Unique signature of the app.
     * @return A truncated Base64 string hash, or null if hashing fails.
     */
    fun hashSignature(appPackageName: String, appSignature: String): String? {
      // The package name and signature are joined by a single space before hashing, so both inputs
      // change the result.
      val signatureString = "$appPackageName $appSignature"
      return try {
        val messageDigest = MessageDigest.getInstance("SHA-256")
        messageDigest.update(signatureString.toByteArray(StandardCharsets.UTF_8))
        val hashSignature = messageDigest.digest()

        // Keeps the first 9 of 32 digest bytes; 9 bytes encode to exactly 12 Base64 characters
        // with no padding.
        val truncatedArray = hashSignature.copyOfRange(0, 9)

        val base64Hash = Base64.encodeToString(truncatedArray, defaultFlags)
        // Cuts the 12 encoded characters down to 11.
        base64Hash.substring(0, 11)
      } catch (_: NoSuchAlgorithmException) {
        null
      }
    }
  }
}
