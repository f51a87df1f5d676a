/*
 * Reads the installed shopping app's version and checks whether a package's single signing
 * certificate matches a fixed SHA-256 fingerprint. getMShopVersionInfo splits versionName into
 * four integers and reports an absent or unparsable app as not installed, with zeros.
 * isSignedByAmazon collects the signers for the running API level and requires exactly one. It
 * then compares that signer's fingerprint, computed by computeCertificateSha256, without regard to
 * case.
 */
package com.amazon.android.apay.commonlibrary.commonlib.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Build
import com.amazon.android.apay.commonlibrary.interfaces.model.MShopVersionInfo
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory

class SignatureVerifier {

    companion object{

        /**
         * Return the dot delimited numeric major.release.patch.flavor version name of the currently installed Amazon Shopping app.
         */
        fun getMShopVersionInfo(context: Context): MShopVersionInfo {
            return try {
                val pair = context.packageManager.getPackageInfo("in.amazon.mShop.android.shopping", 0)
                pair.toString()
                val versionArray =  pair.versionName?.split('.')
                val majorVer = versionArray?.get(0)?.let { Integer.parseInt(it) }
                val releaseVer = versionArray?.get(1)?.let { Integer.parseInt(it) }
                val patchVer = versionArray?.get(2)?.let { Integer.parseInt(it) }
                val flavorVer = versionArray?.get(3)?.let { Integer.parseInt(it) }

                MShopVersionInfo(true,majorVer,releaseVer, patchVer,flavorVer)
            } catch (ex: Exception) {
                return MShopVersionInfo(false,0,0,0,0)
            }
        }

        fun computeCertificateSha256(signature: Signature): String? {
            val inputStream = ByteArrayInputStream(signature.toByteArray())

            // The signature bytes are parsed as an X.509 certificate, and its encoded form is
            // hashed, giving 64 uppercase hex characters.
            val x509cert = inputStream.use {
                CertificateFactory.getInstance("X.509").generateCertificate(it)
            }

            return MessageDigest.getInstance("SHA-256")
                .digest(x509cert.encoded)?.joinToString("", transform = HexByteFormatter)
        }

        /**
         * Returns true if package is signed by Amazon.  Otherwise, returns false.
         */
        fun isSignedByAmazon(packageInfo: PackageInfo): Boolean {
            val signatures: Array<Signature> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.signingInfo?.apkContentsSigners ?: emptyArray()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures ?: emptyArray()
            }

            // The check fails when there are no signers or more than one.
            if (signatures.size != 1) {
                return false
            }

            val signature = signatures[0]
            val amazonAppstoreDistributionSigningCertificateSHA256Fingerprint =
                "2f19adeb284eb36f7f07786152b9a1d14b21653203ad0b04ebbf9c73ab6d7625"

            return (try {
                amazonAppstoreDistributionSigningCertificateSHA256Fingerprint
                    .equals(computeCertificateSha256(signature), true)
            } catch (e: Exception) {
                false
            })
        }
    }

}
