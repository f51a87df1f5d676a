/*
 * Reads OTPs automatically, by SMS or through WhatsApp one-tap or zero-tap handshakes, and reports
 * each outcome as an OTPAutoReadResult. It keeps at most one SmsOtpReaderManager at a time. Both
 * WhatsApp flows share one lazily created WhatsappOtpReader, and each registration replaces its
 * callback. Intents passed to onNewIntent are consumed by that reader when it recognizes them.
 * getAppSignature derives an app hash from the package name and signing certificate and caches it
 * in PriradorUtils.
 */
package com.prirador.autoread.main

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import android.util.Base64
import com.prirador.autoread.model.OTPAutoReadResult
import com.prirador.autoread.utils.PriradorUtils
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object AutoReadSDK {

    /**
     * A success that carries a non-null otp yields a result with the otp. Any other response
     * yields a result with errorMessage, which must then be non-null or the !! throws.
     */
    private fun handleWhatsAppSuccess(onComplete: (OTPAutoReadResult) -> Unit): (WhatsAppOTPResult) -> Unit = { response ->
        if (response.isSuccess && response.otp != null) {
            response.toString().logIt()
            onComplete(OTPAutoReadResult(otp = response.otp))
        } else {
            val errorMessage = response.errorMessage!!
            errorMessage.logIt()
            onComplete(OTPAutoReadResult(errorMessage = errorMessage))
        }
    }

    fun getAppSignature(context: Context): String {
        // A non-blank cached signature is returned without reading the package info again.
        if (PriradorUtils.appSignature.isNotBlank()) return PriradorUtils.appSignature

        val packageManager = context.applicationContext.packageManager
        val packageName = context.applicationContext.packageName
        try {
            val signatures: Array<Signature>? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On API 28 and later, signingInfo supplies the current signers when there are
                // several, and otherwise the signing-certificate history.
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES).signingInfo!!.let { info ->
                    if (info.hasMultipleSigners()) info.apkContentsSigners else info.signingCertificateHistory
                }
            } else {
                packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
            }

            val appCodes = mutableListOf<String>()
            try {
                for (sig in signatures!!) {
                    // Each certificate gives "<packageName> <certificate chars>", hashed with
                    // SHA-256 and Base64-encoded without padding or line wraps.
                    val hash = String.format("%s %s", packageName, sig.toCharsString())
                    val md = MessageDigest.getInstance("SHA-256")
                    md.update(hash.toByteArray(Charset.forName("UTF-8")))
                    val appCode = Base64.encodeToString(
                        md.digest(),
                        Base64.NO_PADDING or Base64.NO_WRAP
                    )
                    appCodes.add(appCode)
                }
            } catch (e: NoSuchAlgorithmException) {
                return ""
            } catch (e: UnsupportedEncodingException) {
                return ""
            }
            // Only the first signer's code is cached and returned. With no signers, the cached
            // value stays blank and is returned.
            if (appCodes.isNotEmpty()) PriradorUtils.appSignature = appCodes[0]
            return PriradorUtils.appSignature
        } catch (e: PackageManager.NameNotFoundException) {
            // A missing package or an unsupported operation yields an empty string and caches
            // nothing.
            return ""
        } catch (e: UnsupportedOperationException) {
            return ""
        }
    }
    private var smsOtpReaderManager: SmsOtpReaderManager? = null

    fun unregisterSmsOtpReceiver() {
        smsOtpReaderManager?.apply {
            // Unregistration errors are ignored, and the receiver reference is cleared in every
            // case.
            receiver?.let {
                try {
                    context.unregisterReceiver(it)
                } catch (e: Exception) {
                } finally {
                    receiver = null
                }
            }
            // Clearing the manager lets the next registerSmsOtpReceiver call create a new one.
            smsOtpReaderManager = null
        }
    }

    fun registerSmsOtpReceiver(context: Context, onComplete: (OTPAutoReadResult) -> Unit) {
        // A registration made while a manager exists is ignored, so its onComplete is never used.
        // Call unregisterSmsOtpReceiver first.
        if (smsOtpReaderManager != null) {
            return
        }
        smsOtpReaderManager = SmsOtpReaderManager(context, onComplete)
    }

    fun onNewIntent(intent: Intent?): Boolean {
        val isOtpReaderIntent = whatsappOtpReader.isOtpReaderIntent(intent) && intent!=null
        // Returns true only when the reader recognized the intent and consumed it.
        if (isOtpReaderIntent) {
            whatsappOtpReader.consumeIntent(intent)
        }
        return isOtpReaderIntent
    }

    private val whatsappOtpReader by lazy {
        WhatsappOtpReader()
    }

    fun registerWhatsAppOneTap(context: Context, onComplete: (OTPAutoReadResult) -> Unit) {

        // If WhatsApp is not installed, onComplete gets an error at once and no handshake is sent.
        if (!whatsappOtpReader.isWhatsAppInstalled(context)) {
            onComplete(OTPAutoReadResult(errorMessage = "Handshake with WhatsApp not supported."))
            return
        }
        whatsappOtpReader.apply {
            "handshaking with whatsapp for onetap otp read".logIt()
            // This replaces any earlier callback, so only the latest registration's onComplete
            // gets the result.
            callback = handleWhatsAppSuccess(onComplete)
            requestReadOtp(context)
        }
    }

    fun registerWhatsAppZeroTap(context: Context, onComplete: (OTPAutoReadResult) -> Unit) {
        if (!whatsappOtpReader.isWhatsAppInstalled(context)) {
            onComplete(OTPAutoReadResult(errorMessage = "Handshake with WhatsApp not supported."))
            return
        }

        whatsappOtpReader.apply {

            "handshaking with whatsapp for zerotap otp read".logIt()
            callback = handleWhatsAppSuccess(onComplete)
            requestReadOtp(context)

            // Zero-tap also hands the reader to PriradorAutoReadZeroTapReceiver through a weak
            // reference, so that receiver does not keep the reader alive.
            PriradorAutoReadZeroTapReceiver.otpReaderImpl = WeakReference(this)
        }
    }
}
