/*
 * Package lookups and signing-certificate hashes built on PackageManager. isAppInstalled also
 * requires the app to be enabled, while isPackageInstalled only needs it to be present.
 * collectSignature and getAppSignature share signature(), so both return empty when no certificate
 * can be read.
 */
package com.prirador.loginpage.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Base64
import java.security.MessageDigest

object InstallUtils {
    /**
     * Apps reported as "has<first>" in the app info, looked up by package name.
     */
    val knownApps: List<Pair<String, String>> = listOf(
        "Lanvedor" to "com.lanvedor",
        "LanvedorBusiness" to "com.lanvedor.w4b",
    )

    /**
     * Installed and enabled.
     */
    fun isAppInstalled(packageManager: PackageManager, packageName: String): Boolean =
        try {
            // An app that is installed but disabled returns false.
            packageManager.getApplicationInfo(packageName, 0).enabled
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    fun isPackageInstalled(packageManager: PackageManager, packageName: String): Boolean =
        try {
            // Only the absence of an exception matters; the package info itself is discarded.
            packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    /**
     * SHA-256 fingerprint of the signing certificate, as hex; empty when it can't be read.
     */
    fun collectSignature(context: Context): String {
        val certificate = signature(context) ?: return ""
        // Each byte becomes two lowercase hex digits, giving 64 characters for the 32-byte digest.
        return MessageDigest.getInstance("SHA-256").digest(certificate.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * The 11 character app hash that SMS Retriever messages end with; empty when it can't be read.
     */
    fun getAppSignature(context: Context): String {
        val certificate = signature(context) ?: return ""
        // The package name and the certificate characters are joined by one space before hashing,
        // so changing either one changes the hash.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest("${context.packageName} ${certificate.toCharsString()}".toByteArray(Charsets.UTF_8))
        // Base64 of 32 bytes without padding is 43 characters, and the first 11 are kept.
        return Base64.encodeToString(digest, Base64.NO_PADDING or Base64.NO_WRAP).take(11)
    }

    @Suppress("DEPRECATION")
    private fun signature(context: Context) = try {
        // When several signatures are present, only the first is used.
        context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            .signatures?.firstOrNull()
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
