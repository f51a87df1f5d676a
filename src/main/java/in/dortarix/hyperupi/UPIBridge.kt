/*
 * Exposes device, SIM, network, location, keystore, Play Integrity and phone-number-hint functions
 * to a WebView page as @JavascriptInterface methods of a HyperBridge, and forwards the CL-library
 * operations to a CLInterface built once by CLServicesFactory. Synchronous methods return strings
 * or booleans directly, while asynchronous ones take a callback name and answer through
 * bridgeComponents.callbackInvoker, often with Base64-encoded JSON. Several flows span calls:
 * getPhoneNumber stores a callback that onActivityResult later answers, sendSMS queues
 * ResetCallbacks that reset drains, and prepareIntegrityTokenProvider must succeed before
 * requestIntegrityToken, sharing the provider through the companion object. process intercepts
 * upiGetSessionToken requests and answers them from a plain or AES-encrypted response cached in
 * shared preferences.
 */
package `in`.dortarix.hyperupi

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.provider.Settings
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyInfo
import android.security.keystore.KeyPermanentlyInvalidatedException
import android.security.keystore.KeyProperties
import android.telephony.TelephonyManager
import android.util.Base64
import android.webkit.JavascriptInterface
import androidx.biometric.BiometricManager
import androidx.core.content.ContextCompat
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.StandardIntegrityManager
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.BridgeProcessResponse
import `in`.dortarix.hyper.core.ExecutorManager
import `in`.dortarix.hyper.core.DortarixLogger
import `in`.dortarix.hyperupi.commonLibraryUtils.CLInterface
import java.security.InvalidKeyException
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature
import java.security.UnrecoverableKeyException
import java.security.spec.ECGenParameterSpec
import java.util.LinkedList
import java.util.Locale
import java.util.Queue
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec
import org.json.JSONObject
import org.npci.upi.security.services.CLRemoteResultReceiver
import org.npci.upi.security.services.CLServices

/**
 * One instance owns the phone-hint callback, the reset queue and the decode-failure flag below, so
 * state set by one JavaScript call is seen by later calls on the same bridge.
 */
class UPIBridge(bridgeComponents: BridgeComponents) : HyperBridge(bridgeComponents){
    /**
     * Set by getPhoneNumber before the hint screen launches and read by onActivityResult. A later
     * request replaces it, so only the most recent caller is answered, and it is not cleared after
     * a result arrives.
     */
    private var phoneNumberCallback: PhoneNumberRetrievedCallback? = null

    /**
     * Handles the contact, SIM, device-detail, airplane-mode and SMS work that the methods below
     * delegate.
     */
    private val upiInterface = UPIUtils(bridgeComponents)
    /**
     * Chosen once at construction by CLServicesFactory; every CL pass-through method below calls
     * this same instance.
     */
    private val clInterface: CLInterface = CLServicesFactory(bridgeComponents).createInstance()
    /**
     * Filled by the registration callback passed in sendSMS and emptied in FIFO order by reset.
     */
    private val resetCallbackQueue: Queue<ResetCallback> = LinkedList()
    /**
     * Once decrypting the encrypted session cache fails in process, this stays true for the life
     * of the instance, so later upiGetSessionToken requests skip the encrypted branch and are not
     * intercepted.
     */
    private var errorInNativeDecode = false

    init {
        var upi = bridgeComponents.sdkConfig.optJSONObject("upi");
        // Registration is opt-in: only when sdkConfig carries upi.enableRegisterService = true
        // does this bridge register itself as a service; a missing upi object or key defaults to
        // false.
        val enableRegisterService = upi?.optBoolean("enableRegisterService", false) ?: false
        errorInNativeDecode = false

        if (enableRegisterService) {
            bridgeComponents.registerService("in.dortarix.hyperapi",this)
        }

    }

    /**
     * Order matters because checkForSecureEnvironment sends the ordinal as securityLevelCode:
     * UNKNOWN=0, SOFTWARE=1, TEE=2, STRONGBOX=3. Inserting or reordering constants changes the
     * codes the page receives.
     */
    enum  class HardwareSecurityLevel {
        UNKNOWN,
        SOFTWARE,
        TEE,
        STRONGBOX
    }

    @JavascriptInterface
    fun getContactList(): String {
        // Without READ_CONTACTS the page gets a plain JSON error string rather than whatever
        // format the helper returns, so callers must handle both shapes.
        return if (isPermissionGranted(Manifest.permission.READ_CONTACTS)) {
            upiInterface.getContactList()
        } else {
            """{"error":"true","payload":"PERMISSION_DENIED"}"""
        }
    }

    @JavascriptInterface
    fun getSIMOperators(): String {
        // NO_WRAP keeps the Base64 output on one line with no trailing newline, so it reaches
        // JavaScript as a single string.
        return Base64.encodeToString(upiInterface.getSimOperators()?.toByteArray(Charsets.UTF_8), Base64.NO_WRAP);
    }

    @JavascriptInterface
    fun getDeviceDetails(): String {
        // Same single-line Base64 encoding of UTF-8 text as getSIMOperators.
        return Base64.encodeToString(upiInterface.getDeviceDetails().toByteArray(Charsets.UTF_8), Base64.NO_WRAP);
    }

    @JavascriptInterface
    fun isAirplaneModeOn(): Boolean {
        return upiInterface.isAirplaneModeOn()
    }

    @JavascriptInterface
    fun isSimSupport(): Boolean {
        return SimUtils.isSimSupport(bridgeComponents.context)
    }

    @JavascriptInterface
    fun isDualSIM(): Boolean {
        return SimUtils.isDualSim(bridgeComponents.context)
    }

    /**
     * Claims only REQUEST_CODE_PHONE_NUMBER_HINT results and returns true for them so other
     * handlers skip them; any other request code returns false untouched. Every outcome reports
     * through phoneNumberCallback, and the safe calls make each report a no-op when it is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        if (requestCode == REQUEST_CODE_PHONE_NUMBER_HINT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                try {
                    val phoneNumber =
                        Identity.getSignInClient(bridgeComponents.context).getPhoneNumberFromIntent(data)
                    // Strips every non-digit, then accepts exactly ten digits, keeping the last
                    // ten of a longer number. Example: "+91 00000 12345" becomes "910000012345"
                    // (12 digits) and then "0000012345"; a 5-digit result stays 5 digits after
                    // takeLast and fails with INVALID_PHONE_NUMBER.
                    val sanitizedNumber = phoneNumber.replace(Regex("\\D+"), "")
                    if (sanitizedNumber.length != 10) {
                        var reducedNumber: String = sanitizedNumber.takeLast(10)
                        if (reducedNumber.length == 10 && phoneNumberCallback != null) {
                            phoneNumberCallback?.onPhoneNumberRetrieved(reducedNumber)
                        } else if (phoneNumberCallback != null) {
                            phoneNumberCallback?.onPhoneNumberRetrievalFailed("INVALID_PHONE_NUMBER")
                        }
                    } else {
                        phoneNumberCallback?.onPhoneNumberRetrieved(sanitizedNumber)
                    }
                } catch (e: Exception) {
                    // Any exception while reading or cleaning the number, including one from
                    // getPhoneNumberFromIntent, is reported as ACTIVITY_FAILURE.
                    bridgeComponents.trackerInterface.trackAndLogException(
                        LOG_TAG,
                        "action",
                        "system",
                        "util",
                        "onActivityResult exception : ",
                        e
                    )
                    phoneNumberCallback?.onPhoneNumberRetrievalFailed("ACTIVITY_FAILURE")
                }
            } else {
                // A non-OK result code and a missing result Intent both land here and are reported
                // as BACKPRESSED.
                bridgeComponents.trackerInterface.trackAction(
                    "system",
                    "debug",
                    "cl_eligibility",
                    "ResultCode",
                    "Result code didn't match or data is null"
                )
                phoneNumberCallback?.onPhoneNumberRetrievalFailed("BACKPRESSED")
            }
            // Returned on failure too, since the result still belonged to this bridge.
            return true
        }
        return false
    }

    /**
     * Success sends the bare ten-digit number to the named callback; failure sends JSON
     * {"error":"true","data":<code>} with INVALID_PHONE_NUMBER, ACTIVITY_FAILURE, BACKPRESSED or
     * GOOGLE_INTENT_FAILURE, so the page has to tell the two reply shapes apart.
     */
    @JavascriptInterface
    fun startPhoneNumberHint(callback: String) {
        getPhoneNumber(object : PhoneNumberRetrievedCallback {
            override fun onPhoneNumberRetrieved(phoneNumber: String) {
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback,
                    phoneNumber
                )
            }

            override fun onPhoneNumberRetrievalFailed(errorCode: String) {
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback, String.format(
                        "{\"error\":\"true\",\"data\":\"%s\"}", errorCode
                    )
                )
            }
        })
    }

    /**
     * This and the CL methods that follow forward their arguments unchanged to clInterface; those
     * returning Unit send any result only through what clInterface does with the callback name
     * they pass.
     */
    @JavascriptInterface
    fun decodeNPCIXmlKeys(encToken: String?): String {
        return clInterface.decodeNPCIXmlKeys(encToken)
    }

    @JavascriptInterface
    fun generateTrustCred(ts: String?, phoneNo: String?): String? {
        return clInterface.generateTrustCred(ts, phoneNo)
    }

    @JavascriptInterface
    fun registerVaultOnboarding(
        merchantName: String?,
        merchantId: String?,
        type: String?,
        url: String?,
        sdkVersion: String?
    ) {
        clInterface.registerVaultOnboarding(merchantName, merchantId, type, url, sdkVersion)
    }

    @JavascriptInterface
    fun registerUPILiteOnboarding(
        merchantName: String?,
        merchantId: String?,
        type: String?,
        url: String?,
        sdkVersion: String?
    ) {
        clInterface.registerUPILiteOnboarding(merchantName, merchantId, type, url, sdkVersion)
    }

    @JavascriptInterface
    fun registerApp(
        action: String?,
        mobileNumber: String?,
        bankCode: String?,
        appName: String?,
        callback: String
    ) {
        clInterface.registerApp(action, mobileNumber, bankCode, appName, callback)
    }

    @JavascriptInterface
    fun isUpiLiteSupported(callBack: String?) {
        clInterface.isUpiLiteSupported(callBack)
    }

    /**
     * title, sourceAdd and isPlayerBusySimId pass through unchanged; null handling for them
     * happens in the array overload.
     */
    @JavascriptInterface
    fun sendSMS(
        title: String?,
        text: String?,
        sourceAdd: String?,
        isPlayerBusySimId: String?
    ) {
        // The array form passes text as the message body, and the destination is fixed
        // to "1".
        sendSMS(title, arrayOf(text), sourceAdd, "1", isPlayerBusySimId)
    }

    @JavascriptInterface
    fun sendSMS(
        title: String?,
        text: Array<String?>?,
        sourceAdd: String?,
        destAdd: String?,
        isPlayerBusySimId: String?
    ) {
        // The parameters are shadowed by local vars so null defaults can be filled in before the
        // call to upiInterface.
        var text = text
        var title = title
        var destAdd = destAdd
        // A null array becomes empty and null entries are then dropped, e.g. ["a", null, "b"] is
        // sent as ["a", "b"].
        if (text == null) {
            text = arrayOf()
        }
        val filteredText = text.filterNotNull().toTypedArray()

        // Defaults are title "0" and destination "1" when the page passes null; sourceAdd and
        // isPlayerBusySimId are forwarded as given, null included.
        if (title == null) {
            title = "0"
        }

        if (destAdd == null) {
            destAdd = "1"
        }

        // Each ResetCallback registered while sending is only queued here; it runs later when
        // reset drains the queue.
        upiInterface.sendSms(title, filteredText, sourceAdd, destAdd, isPlayerBusySimId, object: OnRegisterCallback {
            override fun onRegistered(callback: ResetCallback) {
                resetCallbackQueue.add(callback)
            }
        })
    }

    /**
     * Plays an asset file at BEEP_VOLUME. cb is used only to report a null file name; a successful
     * start, an openFd failure or a later playback error sends nothing to cb.
     */
    @JavascriptInterface
    fun playSound(soundFile: String?, cb: String?) {
        if (soundFile == null) {
            DortarixLogger.d(LOG_TAG, "sound is null, returning.")
            // The error text is Base64-encoded inside plain JSON, unlike the keystore methods
            // below, which Base64-encode the whole JSON reply.
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                cb, String.format(
                    "{\"error\":\"true\",\"data\":\"%s\"}",
                    Base64.encodeToString("sound NOT PROVIDED".toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                )
            )
            return
        }

        val mediaPlayer = MediaPlayer().apply {
            setAudioStreamType(AudioManager.STREAM_MUSIC)
            // The completion listener frees the player when playback ends, so no reference to it
            // has to be kept after this call returns.
            setOnCompletionListener(Companion.PlaybackCompletionListener(this))
            setOnErrorListener{ mp, what, extra ->
                bridgeComponents.trackerInterface.trackAction(
                    "system", "error", "play_audio",
                    "Failed to play sound", "$what, $extra"
                )
                releasePlayer(mp)
                // Returning true marks the error handled, so MediaPlayer does not also invoke the
                // completion listener and release the player a second time.
                true
            }
        }

        try {
            // soundFile is a path inside the app's assets; openFd throws for a missing file and
            // for an asset stored compressed, and both land in the catch below.
            val fileDescriptor = bridgeComponents.context.resources.assets.openFd(soundFile)
            // Closing the asset descriptor right after setDataSource is allowed because
            // MediaPlayer keeps its own reference to the data.
            fileDescriptor.use {
                mediaPlayer.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.startOffset, fileDescriptor.length)
            }
            mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME)
            // prepare runs synchronously on the calling thread; start only follows a successful
            // prepare.
            mediaPlayer.prepare()
            mediaPlayer.start()
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(
                LOG_TAG,
                "action",
                "system",
                "play_audio",
                "PlaySound Exception",
                e
            )
            // Released directly on any failure in this block so the player does not outlive the
            // call.
            mediaPlayer.release()
        }
    }

    @JavascriptInterface
    fun isSimActive(slot: Int): Boolean {
        return upiInterface.isSimActive(slot)
    }

    @JavascriptInterface
    fun getVersionFromCL(callback: String) {
        clInterface.getVersionFromCL(callback);
    }

    @JavascriptInterface
    fun getCLVersion(): String {
        return clInterface.getCLVersion();
    }

    @JavascriptInterface
    fun checkCLLibrary(): Boolean {
        // Touching these static members forces their classes to load. If the CL library is absent
        // this throws NoClassDefFoundError, which is an Error and not an Exception, so it has its
        // own catch.
        return try {
            CLRemoteResultReceiver.a
            CLServices.a
            true
        } catch (e: Exception ) {
            // Both catches return false with the same debug event; only the Exception path also
            // logs the exception itself.
            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "action", "system", "cl_eligibility", "Inapp Eligibility Exception", e)
            bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_eligibility", "Inapp Eligibility", "False : CL Dependencies are missing.");
            false;
        } catch (e: NoClassDefFoundError) {
            bridgeComponents.trackerInterface.trackAction("system", "debug", "cl_eligibility", "Inapp Eligibility", "False : CL Dependencies are missing.");
            false;
        }
    }

    @JavascriptInterface
    fun registerState(action: String?, mobileNumber: String?, bankCode: String?, appName: String?, callBackName: String?) {
        clInterface.registerState(action, mobileNumber, bankCode, appName, callBackName);
    }

    @JavascriptInterface
    fun registerUPILiteState(action: String?, mobileNumber: String?, bankCode: String?, appName: String?, callBackName: String?) {
        clInterface.registerUPILiteState(action, mobileNumber, bankCode, appName, callBackName);
    }

    @JavascriptInterface
    fun isUpiLiteBound(action: String?, mobileNumber: String?, bankCode: String?, appName: String?) {
        clInterface.isUpiLiteBound(action, mobileNumber, bankCode, appName);
    }


    @JavascriptInterface
    fun isBound(action: String?, mobileNumber: String?, bankCode: String?, appName: String?) {
        clInterface.isBound(action, mobileNumber, bankCode, appName);
    }

    @JavascriptInterface
    fun generateRandom(): String {
        return clInterface.generateRandom();
    }

    @JavascriptInterface
    fun getBalance(callBackName: String?, action: String?, mobileNumber: String?, bankCode: String?) {
        clInterface.getBalance(callBackName, action, mobileNumber, bankCode);
    }

    @JavascriptInterface
    fun getUPILiteBalance(callBackName: String?, action: String?, mobileNumber: String?, bankCode: String?) {
        clInterface.getUPILiteBalance(callBackName, action, mobileNumber, bankCode);
    }

    @JavascriptInterface
    fun getCredentials(
        callBackName: String?,
        action: String?,
        mobileNumber: String?,
        appName: String?,
        bankCode: String?,
        accountNumber: String?,
        ifsc: String?,
        credAllowed: String?,
        subsetCL: String?
    ) {
        clInterface.getCredentials(callBackName, action, mobileNumber, appName, bankCode, accountNumber, ifsc, credAllowed, subsetCL);
    }

    @JavascriptInterface
    fun unBindDevice(callBackName: String?, action: String?, mobileNumber: String?, bankCode: String?) {
        clInterface.unBindDevice(callBackName, action, mobileNumber, bankCode);
    }

    @JavascriptInterface
    fun isDeviceSupported(callBackName: String?) {
        clInterface.isDeviceSupported(callBackName);
    }

    @JavascriptInterface
    fun getChallenge(callBackName: String?, merchantId: String?, mobileNumber: String?) {
        clInterface.getChallenge(callBackName, merchantId, mobileNumber);
    }

    @JavascriptInterface
    fun populateHMAC(data: String?, merchantId: String?, mobileNumber: String?, bankCode: String?): String? {
        return clInterface.populateHMAC(data, merchantId, mobileNumber, bankCode);
    }

    @JavascriptInterface
    fun removeBioAuthData(
        mobileNumber: String,
        deviceId: String,
        appName: String,
        bioAuthRef: String,
        callback: String
    ) {
        clInterface.removeBioAuthData(mobileNumber, deviceId, appName, bioAuthRef, callback);
    }

    /**
     * Checks that the key under keyAlias exists and can still start an SHA256withECDSA signature,
     * and replies with Base64 JSON {verified, error, errorCode, errorMessage}. The flags start
     * pessimistic (error true, code EXCEPTION) and only a successful initSign sets verified true,
     * error false and both texts to "NA", so every other path, KEY_NOT_FOUND included, reports
     * error true.
     */
    @JavascriptInterface
    @SuppressLint("DefaultLocale")
    fun verifyBiometricState(keyAlias: String, callback: String) {
        var errorMessage = ""
        var isVerified = false
        var isException = true
        var errorCode = "EXCEPTION"

        try {
            // apiLevelForBiometricKeys is Build.VERSION_CODES.N, so devices below API 24 get
            // UNSUPPORTED_API_LEVEL without touching the keystore.
            if (Build.VERSION.SDK_INT < apiLevelForBiometricKeys) {
                errorMessage = String.format("Android version below api level %d is not supported", apiLevelForBiometricKeys)
                bridgeComponents.trackerInterface.trackAction("system", "debug", "upi_utils", "Error in verifyBiometricState", errorMessage)
                errorCode = "UNSUPPORTED_API_LEVEL"
            } else {
                val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
                // AndroidKeyStore must be loaded before any query; it takes no password, hence
                // null.
                keyStore.load(null)

                if (!keyStore.containsAlias(keyAlias)) {
                    errorMessage = "Key not found for alias: $keyAlias"
                    errorCode = "KEY_NOT_FOUND"
                } else {
                    var privateKey: PrivateKey? = null

                    try {
                        // getEntry can throw UnrecoverableKeyException here; an entry of another
                        // kind under the alias casts to null and is reported as KEY_NOT_FOUND.
                        val privateKeyEntry = keyStore.getEntry(keyAlias, null) as? KeyStore.PrivateKeyEntry
                        if (privateKeyEntry != null) {
                            privateKey = privateKeyEntry.privateKey
                            // Verify key validity by creating and initializing signature
                            val signature = Signature.getInstance("SHA256withECDSA")
                            // For a biometric-linked key made by generateSecureKey, this throws
                            // KeyPermanentlyInvalidatedException once biometric enrollment has
                            // changed, which is how invalidation is detected; nothing is actually
                            // signed.
                            signature.initSign(privateKey)
                            isVerified = true
                            isException = false
                            errorMessage = "NA"
                            errorCode = "NA"
                        } else {
                            errorMessage = "Key entry is not a PrivateKeyEntry"
                            errorCode = "KEY_NOT_FOUND"
                        }
                    } catch (e: Exception) {
                        // Branch order matters: KeyPermanentlyInvalidatedException is a subclass
                        // of InvalidKeyException, so putting the INVALID_KEY branch first would
                        // hide PERMANENTLY_INVALIDATED_KEY.
                        when (e) {
                            is KeyPermanentlyInvalidatedException -> {
                                errorCode = "PERMANENTLY_INVALIDATED_KEY"
                                errorMessage = "Key permanently invalidated due to biometric changes"
                            }
                            is UnrecoverableKeyException -> {
                                errorCode = "UNRECOVERABLE_KEY"
                                errorMessage = "Key is unrecoverable"
                            }
                            is InvalidKeyException -> {
                                errorCode = "INVALID_KEY"
                                errorMessage = "Invalid key"
                            }
                            else -> {
                                errorCode = "EXCEPTION"
                                errorMessage = "Generic exception encountered"
                            }
                        }
                        bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "VERIFY_BIOMETRIC_STATE", "$errorMessage for alias: $keyAlias", e)
                    }
                }
            }
        } catch (e: Exception) {
            // Reached for keystore load or lookup failures; errorCode stays EXCEPTION, and a null
            // exception message becomes the text "null".
            errorMessage = e.message.toString()
            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "VERIFY_BIOMETRIC_STATE", "Exception in verifyBiometricState for alias: $keyAlias", e)
        }

        val jsonPayload = JSONObject().apply {
            put("verified", isVerified)
            put("error", isException)
            put("errorCode", errorCode)
            put("errorMessage", errorMessage)
        }
        // Example reply before encoding:
        // {"verified":true,"error":false,"errorCode":"NA","errorMessage":"NA"}.
        val encodedPayload = Base64.encodeToString(jsonPayload.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(callback, encodedPayload)
    }

    @JavascriptInterface
    @SuppressLint("DefaultLocale")
    fun storeBiometricState(keyAlias: String, callback: String) {
        var errorMessage = ""
        var isException = true
        if (Build.VERSION.SDK_INT < apiLevelForBiometricKeys) {
            errorMessage = String.format("Android version below api level %d is not supported", apiLevelForBiometricKeys)
            bridgeComponents.trackerInterface.trackAction("system", "debug", "upi_utils", "Error in storeBiometricState", errorMessage)
        } else {
            val keyResult = generateSecureKey(keyAlias, true)
            isException = keyResult.first
            errorMessage = keyResult.second
        }
        val jsonPayload: JSONObject = JSONObject()
            .put("error", isException)
            .put("errorMessage", errorMessage)
        val encodedPayload = Base64.encodeToString(jsonPayload.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(callback, encodedPayload)
    }

    @JavascriptInterface
    @SuppressLint("DefaultLocale")
    fun deleteSecureKey(keyAlias: String, callback: String) {
        var isException: Boolean = false
        var errorMessage: String = ""

        try {
            val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
            keyStore.load(null) // Load without password as keys are not protected by password

            if (!keyStore.containsAlias(keyAlias)) {
                errorMessage = "KEY_NOT_FOUND"
                bridgeComponents.trackerInterface.trackAction(
                    "system",
                    "debug",
                    "upi_utils",
                    "DELETE_SECURE_KEY",
                    "Key alias not found: $keyAlias"
                )
            } else {
                keyStore.deleteEntry(keyAlias)
                errorMessage = "NA"
                bridgeComponents.trackerInterface.trackAction(
                    "system",
                    "debug",
                    "upi_utils",
                    "DELETE_SECURE_KEY",
                    "Successfully deleted key: $keyAlias"
                )
            }
        } catch (e: Exception) {
            errorMessage = e.message.toString()
            isException = true
            bridgeComponents.trackerInterface.trackAndLogException(
                LOG_TAG,
                "api_call",
                "external_sdk",
                "DELETE_SECURE_KEY",
                "Exception in deleteSecureKey for alias: $keyAlias",
                e
            )
        }

        val jsonPayload: JSONObject = JSONObject()
            .put("error", isException)
            .put("errorMessage", errorMessage)
        val encodedPayload = Base64.encodeToString(jsonPayload.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(callback, encodedPayload)
    }

    @JavascriptInterface
    @SuppressLint("DefaultLocale")
    fun isBiometricSupported(callback: String) {
        var status: String = "UNKNOWN"
        var isException = true
        var errorMessage = ""
        try {
            if (Build.VERSION.SDK_INT < apiLevelForBiometricKeys) {
                errorMessage = String.format("Android version below api level %d is not supported", apiLevelForBiometricKeys)
                bridgeComponents.trackerInterface.trackAction("system", "debug", "upi_utils", "Error in isBiometricSupported", errorMessage)
            } else {
                // Checks for dependency and returns class-3 biometric support availability in the device
                Class.forName("androidx.biometric.BiometricManager")
                val biometricManager = BiometricManager.from(bridgeComponents.context)
                val authenticationResult = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_STRONG)
                when (authenticationResult) {
                    BiometricManager.BIOMETRIC_SUCCESS -> status = "ENROLLED"
                    BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> status = "NOT_ENROLLED"
                    BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE -> status = "NOT_SUPPORTED"
                }
                // The raw canAuthenticate code is logged beside the mapped status, so unmapped
                // codes can still be read from the event.
                bridgeComponents.trackerInterface.trackAction("system", "debug", "upi_utils", "BIOMETRIC_SUPPORTED", "{\"status\": \"$status\",\"biometricManagerStatus\": \"$authenticationResult\"}",)
                isException = false
                errorMessage = "NA"
            }
        } catch (e: ClassNotFoundException) {
            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "BIOMETRIC_SUPPORTED", "Exception in isBiometricSupported", e)
            errorMessage = "Biometric Manager dependency is missing"
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "BIOMETRIC_SUPPORTED", "Exception in isBiometricSupported", e)
            errorMessage = "Exception while checking for class-3 biometric support"
        }
        val jsonPayload: JSONObject = JSONObject().put("status", status).put("error", isException).put("errorMessage", errorMessage)
        val encodedPayload = Base64.encodeToString(jsonPayload.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(callback, encodedPayload)
    }

    @JavascriptInterface
    @SuppressLint("DefaultLocale")
    fun checkForSecureEnvironment(keyAlias: String, callback: String) {
        var isNewKeyGenerated = false
        var securityLevel = HardwareSecurityLevel.UNKNOWN
        var errorMessage = ""
        try {
            val currentApiVersion = Build.VERSION.SDK_INT
            val keyStore = KeyStore.getInstance(ANDROID_KEYSTORE)
            keyStore.load(null)

            // Step 1: Generate or retrieve key
            var isInException = false
            // Only an absent alias triggers generation; an existing key, biometric-linked or not,
            // is inspected as it is. isNewKeyGenerated is true only when this call created the
            // key.
            if (!keyStore.containsAlias(keyAlias)) {
                val keyResult = generateSecureKey(keyAlias, false)
                isInException = keyResult.first
                errorMessage = keyResult.second
                isNewKeyGenerated = !isInException
                if (!isInException) {
                    errorMessage = "NA"
                }
            } else {
                errorMessage = "NA"
            }

            // Step 2: Verify ES
            if (keyStore.containsAlias(keyAlias)) {
                try {
                    val entry = keyStore.getEntry(keyAlias, null)
                    if (entry is KeyStore.PrivateKeyEntry) {
                        val privateKey = entry.privateKey
                        // A KeyFactory for the key's own algorithm on the AndroidKeyStore provider
                        // is what yields KeyInfo for a keystore private key.
                        val keyFactory = KeyFactory.getInstance(privateKey.algorithm, ANDROID_KEYSTORE)
                        val keyInfo = keyFactory.getKeySpec(privateKey, KeyInfo::class.java)

                        val isInsideSecurehardware = keyInfo.isInsideSecureHardware
                        // From API 31 KeyInfo reports an exact level, and any other value keeps
                        // UNKNOWN. Below 31 only the isInsideSecureHardware boolean exists, so
                        // hardware-backed keys are reported as TEE and STRONGBOX is never
                        // reported.
                        if (currentApiVersion >= Build.VERSION_CODES.S) {
                            val level = keyInfo.securityLevel
                            securityLevel = when (level) {
                                KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT -> HardwareSecurityLevel.TEE
                                KeyProperties.SECURITY_LEVEL_SOFTWARE -> HardwareSecurityLevel.SOFTWARE
                                KeyProperties.SECURITY_LEVEL_STRONGBOX -> HardwareSecurityLevel.STRONGBOX
                                else -> securityLevel
                            }
                        } else if (isInsideSecurehardware) {
                            securityLevel = HardwareSecurityLevel.TEE
                        } else {
                            securityLevel = HardwareSecurityLevel.SOFTWARE
                        }

                        bridgeComponents.trackerInterface.trackAction(
                            "system",
                            "debug",
                            "upi_utils",
                            "CHECK_SECURE_ENVIRONMENT",
                            "TEE verification complete for alias: $keyAlias - securityLevel: $securityLevel"
                        )

                    } else {
                        errorMessage = "Key entry is not a PrivateKeyEntry"
                    }

                } catch (e: Exception) {
                    // A verification failure overwrites any earlier message, so error becomes true
                    // even when the key was just generated, and isNewKeyGenerated still reports
                    // true in that case.
                    errorMessage = "Failed to verify key: ${e.message}"
                    bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "CHECK_SECURE_ENVIRONMENT", "Failed to verify TEE key security properties for alias: $keyAlias", e)
                }
            } else if(!isInException){
                errorMessage = "Key not found for alias: $keyAlias"
            }
        } catch (e: Exception) {
            errorMessage = "Exception: ${e.message}"
            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "CHECK_SECURE_ENVIRONMENT", "Exception in checkForSecureEnvironment for alias: $keyAlias", e)
        }
        val jsonPayload = JSONObject().apply {
            put("isNewKeyGenerated", isNewKeyGenerated)
            // The enum is written as its name, e.g. TEE, beside securityLevelCode 2 from its
            // ordinal.
            put("securityLevel", securityLevel)
            put("securityLevelCode", securityLevel.ordinal)
            // Each successful path sets "NA" explicitly; the initial empty string would count as
            // an error if no path overwrote it.
            put("error", errorMessage != "NA")
            put("errorMessage", errorMessage)
        }
        val encodedPayload = Base64.encodeToString(jsonPayload.toString().toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
        bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(callback, encodedPayload)
    }

    @JavascriptInterface
    @SuppressLint("MissingPermission")
    fun getLocationDetails(callback: String) {
        ExecutorManager.runOnBackgroundThread(Runnable {
            val obj = JSONObject()
            try {
                obj.put("lat", "00.000000")
                obj.put("long", "00.000000")
                obj.put("addr", "DEFAULT")
                obj.put("error", true)
                // 0 is PackageManager.PERMISSION_GRANTED; either fine or coarse permission is
                // enough to continue.
                if (ContextCompat.checkSelfPermission(
                        bridgeComponents.context,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) == 0
                    || ContextCompat.checkSelfPermission(
                        bridgeComponents.context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == 0
                ) {
                    val locationManager =
                        bridgeComponents.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager?

                    // Priority: Fused -> GPS -> Network -> Passive
                    // Fused is available on Android 12+ (API 31+)

                    var location: Location? = null
                    val providers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        arrayOf(
                            LocationManager.FUSED_PROVIDER,
                            LocationManager.GPS_PROVIDER,
                            LocationManager.NETWORK_PROVIDER,
                            LocationManager.PASSIVE_PROVIDER
                        )
                    } else {
                        arrayOf(
                            LocationManager.GPS_PROVIDER,
                            LocationManager.NETWORK_PROVIDER,
                            LocationManager.PASSIVE_PROVIDER
                        )
                    }

                    // Takes the first provider that is enabled and has a cached fix; no fresh
                    // location is requested, so with no cached fix on any provider the reply
                    // carries "Could not fetch location from any provider".
                    for (provider in providers) {
                        if (locationManager?.isProviderEnabled(provider) == true) {
                            val loc = locationManager.getLastKnownLocation(provider)
                            if (loc != null) {
                                location = loc
                                break
                            }
                        }
                    }

                    if (location != null) {
                        // Geocoding happens on this background thread; fetchAddress catches its
                        // own exceptions and falls back to DEFAULT.
                        val addr = fetchAddress(bridgeComponents.context, location)
                        // Formatting uses the default locale, so where the decimal separator is a
                        // comma the page receives values such as "12,345678".
                        obj.put(
                            "lat",
                            String.format(Locale.getDefault(), "%.6f", location.latitude)
                        )
                        obj.put(
                            "long",
                            String.format(Locale.getDefault(), "%.6f", location.longitude)
                        )
                        obj.put("addr", addr)
                        obj.put("error", false)
                    } else {
                        obj.put("errorMsg", "Could not fetch location from any provider")
                    }
                } else {
                    obj.put("errorMsg", "No location permission given")
                }
            } catch (e: Exception) {
                bridgeComponents.trackerInterface.trackAndLogException(
                    LOG_TAG,
                    "action",
                    "system",
                    "upi_utils",
                    "Get Geocode Exception",
                    e
                )
                // When e.message is null, JSONObject.put removes the errorMsg mapping instead of
                // storing a value.
                obj.put("errorMsg", e.message)
            }
            // The callback is invoked from the background thread, not the main thread.
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                callback,
                obj.toString()
            )
        }
        )
    }

    /**
     * Each path in getPhoneNumber and onActivityResult calls one of these two methods on the
     * stored or passed callback.
     */
    interface PhoneNumberRetrievedCallback {
        fun onPhoneNumberRetrieved(phoneNumber: String)
        fun onPhoneNumberRetrievalFailed(errorCode: String)
    }

    /**
     * Asks the Geocoder for at most one address and returns its first line. A null result or null
     * line gives DEFAULT; an empty list makes get(0) throw, and the catch turns that, like
     * geocoder I/O errors, into DEFAULT.
     */
    private fun fetchAddress(context: Context, location: Location): String {
        return try {
            val geocoder = Geocoder(context, Locale.getDefault())
            val addresses = geocoder.getFromLocation(
                location.latitude,
                location.longitude,
                1
            )
            addresses?.get(0)?.getAddressLine(0) ?: "DEFAULT"

        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(
                LOG_TAG,
                "action",
                "system",
                "upi_utils",
                "FetchAddress Exception",
                e
            )
            "DEFAULT"
        }
    }

    /**
     * Classifies the active network as WIFI, MOBILE_DATA, MOBILE_DATA_AND_WIFI,
     * NETWORK_PERMISSION_DENIED or NETWORK_UNAVAILABLE. A missing ConnectivityManager, no active
     * network, or an active network of any other type all fall through to NETWORK_UNAVAILABLE.
     */
    @JavascriptInterface
    fun checkConnection(): String {
        val context = bridgeComponents.context

        var connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

        val telephonyManager: TelephonyManager?
        val telephonyService = context.getSystemService(Context.TELEPHONY_SERVICE)

        if (telephonyService is TelephonyManager) {
            telephonyManager = telephonyService
        } else {
            telephonyManager = null
        }

        if (connectivityManager != null) {
            var netInfo: NetworkInfo?

            if (isPermissionGranted(Manifest.permission.ACCESS_NETWORK_STATE)) {
                netInfo = connectivityManager.activeNetworkInfo
                if (netInfo != null) {
                    if (netInfo.type == ConnectivityManager.TYPE_WIFI) {
                        // isAirplaneModeOn holds true when the AIRPLANE_MODE_ON setting reads 0,
                        // which is also its value when the setting is absent.
                        val isAirplaneModeOn = Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) == 0
                        val isDataOn: Boolean
                        // From API 29 TelephonyManager.isDataEnabled decides; earlier versions
                        // require a ready SIM and the global mobile_data setting equal to 1,
                        // counting an unset value as 1.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            isDataOn = telephonyManager != null && telephonyManager.isDataEnabled
                        } else {
                            isDataOn = telephonyManager != null && telephonyManager.simState == TelephonyManager.SIM_STATE_READY &&
                                    Settings.Global.getInt(context.contentResolver, "mobile_data", 1) == 1
                        }
                        // Example: on Wi-Fi with the airplane setting at 0 and mobile data enabled
                        // the result is MOBILE_DATA_AND_WIFI; with mobile data off it is WIFI.
                        if (isAirplaneModeOn && isDataOn) {
                            return "MOBILE_DATA_AND_WIFI";
                        }
                        return "WIFI";
                    } else if (netInfo.type == ConnectivityManager.TYPE_MOBILE) {
                        return "MOBILE_DATA";
                    }
                }
            } else {
                return "NETWORK_PERMISSION_DENIED"
            }
        }

        return "NETWORK_UNAVAILABLE";
    }

    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            bridgeComponents.context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Drains the queue in the order sendSMS added callbacks, calling reset once on each; the queue
     * is left empty, so a second reset does nothing.
     */
    override fun reset() {
        while (resetCallbackQueue.peek() != null) {
            val callback = resetCallbackQueue.poll()
            callback?.reset()
        }
    }

    /**
     * Must complete successfully before requestIntegrityToken can return tokens. The project
     * number is validated first: text such as "abc" parses to null and "0" to 0L, and both are
     * answered with INVALID_CLOUD_PROJECT_NUMBER without contacting Play services.
     */
    @JavascriptInterface
    fun prepareIntegrityTokenProvider(cloudProjectNumber: String, callback: String) {
        try {
            val cloudProjectNumberLong = cloudProjectNumber.toLongOrNull()
            if (cloudProjectNumberLong == null || cloudProjectNumberLong == 0L) {
                val exception = IllegalArgumentException("Invalid cloud project number: $cloudProjectNumber")
                bridgeComponents.trackerInterface.trackAndLogException(
                    LOG_TAG,
                    "action",
                    "system",
                    "IntegrityCheck",
                    "Invalid cloud project number: $cloudProjectNumber",
                    exception
                )
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback,
                    """{"error":"true","data":"INVALID_CLOUD_PROJECT_NUMBER"}"""
                )
                return
            }
            val standardIntegrityManager = IntegrityManagerFactory.createStandard(bridgeComponents.context)
            standardIntegrityManager.prepareIntegrityToken(
                StandardIntegrityManager.PrepareIntegrityTokenRequest.builder()
                    .setCloudProjectNumber(cloudProjectNumberLong)
                    .build()
            ).addOnSuccessListener {
                // Stored in the companion object, so the provider is shared by every UPIBridge
                // instance in the process, and a later successful prepare replaces it.
                integrityTokenProvider = it
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback,
                    """{"success":"true"}"""
                )
            }
                .addOnFailureListener { exception ->
                    bridgeComponents.trackerInterface.trackAndLogException(
                        LOG_TAG,
                        "action",
                        "system",
                        "IntegrityCheck",
                        "Failed to prepare Integrity Token: ${exception.message}",
                        exception
                    )
                    bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                        callback,
                        """{"error":"true","data":"INTEGRITY_TOKEN_PROVIDER_FAILED"}"""
                    )
                }
        } catch (e: Exception) {
            // Covers synchronous failures while building or sending the prepare request;
            // asynchronous failures arrive through the failure listener above with the same error
            // code.
            bridgeComponents.trackerInterface.trackAndLogException(
                LOG_TAG,
                "action",
                "system",
                "IntegrityCheck",
                "Prepare Integrity Token exception: ${e.message}",
                e
            )
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                callback,
                """{"error":"true","data":"INTEGRITY_TOKEN_PROVIDER_FAILED"}"""
            )
        }
    }

    /**
     * requestHash goes unchanged into the Play Integrity request, and on success the token string
     * is placed inside the JSON data field as it is. Success and error markers are the string
     * "true", not JSON booleans, matching the other replies in this class.
     */
    @JavascriptInterface
    fun requestIntegrityToken(requestHash: String, callback: String) {
        try {
            val provider = integrityTokenProvider
            // Also the reply when prepare was never called or its failure listener fired.
            if (provider == null) {
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback,
                    """{"error":"true","data":"INTEGRITY_TOKEN_PROVIDER_NULL"}"""
                )
                return
            }
            val task = provider.request(
                StandardIntegrityManager.StandardIntegrityTokenRequest.builder()
                    .setRequestHash(requestHash).build()
            )
            task.addOnSuccessListener {
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback,
                    """{"success":"true","data":"${it.token()}"}"""
                )
            }
            task.addOnFailureListener { exception ->
                bridgeComponents.trackerInterface.trackAndLogException(
                    LOG_TAG,
                    "action",
                    "system",
                    "IntegrityCheck",
                    "Integrity Token request failed: ${exception.message}",
                    exception
                )
                bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                    callback,
                    """{"error":"true","data":"INTEGRITY_TOKEN_GENERATION_FAILED"}"""
                )
            }
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(
                LOG_TAG,
                "action",
                "system",
                "IntegrityCheck",
                "Request Integrity Token exception: ${e.message}",
                e
            )
            bridgeComponents.callbackInvoker.invokeCallbackInDUIWebview(
                callback,
                """{"error":"true","data":"INTEGRITY_TOKEN_GENERATION_FAILED"}"""
            )
        }
    }

    /**
     * Intercepts only upiGetSessionToken. A plain cached response under GST_NATIVE_RESP wins and
     * is delivered synchronously; otherwise an encrypted one under GST_NATIVE_RESP_ENC is
     * decrypted off the main thread unless an earlier decrypt failed. Either way skipResponse is
     * set on the nested payload, which the returned payload object carries; other actions, and
     * calls with neither cache, return the payload untouched.
     */
    override fun process(payload: JSONObject, merchantCallback: (JSONObject) -> Unit): BridgeProcessResponse {
        val actionPayload = payload.optJSONObject("payload")
        val action = actionPayload?.optString("action")

        if (action == "upiGetSessionToken") {
            var gstNativeResp = bridgeComponents.workspace.getFromSharedPreference("GST_NATIVE_RESP", "")
            val gstNativeRespEnc = bridgeComponents.workspace.getFromSharedPreference("GST_NATIVE_RESP_ENC", "");
            if (gstNativeResp != "" && gstNativeResp != null) {
                notifyMerchantSuccess("process_result", payload, JSONObject(gstNativeResp), merchantCallback)
                actionPayload.put("skipResponse", true)
            } else if (gstNativeRespEnc != null && gstNativeRespEnc != "" && !errorInNativeDecode) {
                // The key is derived on the calling thread before the background hop, so
                // exceptions from extractHashFromRequest, such as an absent customer key, are
                // outside the try below.
                val hash = extractHashFromRequest(actionPayload)
                ExecutorManager.runOnBackgroundThread {
                    try {
                        val respPayload = JSONObject(aesDecrypt(hash, gstNativeRespEnc))
                        // Success is delivered on the main thread, whereas the failure branch
                        // below calls notifyMerchant from the background thread.
                        ExecutorManager.runOnMainThread {
                            notifyMerchantSuccess("process_result", payload, respPayload, merchantCallback)
                        }
                    } catch (e: Exception) {
                        bridgeComponents.trackerInterface.trackAction("system", "error", "upi_utils", "Error Decoding GST CACHE", e.toString())
                        // Disables the encrypted-cache path for all later requests on this
                        // instance.
                        errorInNativeDecode = true
                        val data = JSONObject()
                        data.put("action", "upiGetSessionToken")
                        // The merchant receives errorCode JP_001 with payload
                        // {"action":"upiGetSessionToken"}.
                        notifyMerchant("JP_001", "SDK internal error", true, "process_result", payload, data, merchantCallback)
                    }
                }
                actionPayload.put("skipResponse", true)
            }
        }

        return BridgeProcessResponse(false, payload)
    }

    /**
     * Builds the merchant reply envelope: requestId and service copied from the request
     * (defaulting to "" and "service"), the error fields, the event name, and data or an empty
     * object as payload. Any exception, including one thrown inside merchantCallback, is
     * swallowed, and the envelope is returned either way.
     */
    private fun notifyMerchant(
        errorCode: String,
        errorMessage: String,
        errored: Boolean,
        event: String,
        payload: JSONObject,
        data: JSONObject?,
        merchantCallback: (JSONObject) -> Unit
    ): JSONObject {
        val resp = JSONObject()
        try {
            resp.put("requestId", payload.optString("requestId", ""))
            resp.put("service", payload.optString("service", "service"))
            resp.put("error", errored)
            resp.put("errorCode", errorCode)
            resp.put("errorMessage", errorMessage)
            resp.put("event", event)
            resp.put("payload", data ?: JSONObject())
            merchantCallback.invoke(resp)
        } catch (e: Exception) {
        }
        return resp
    }

    /**
     * Success form of notifyMerchant with empty error code and message.
     */
    private fun notifyMerchantSuccess(event: String, payload: JSONObject, data: JSONObject?, merchantCallback: (JSONObject) -> Unit) {
        notifyMerchant("", "", false, event, payload, data, merchantCallback)
    }

    /**
     * Derives the password for aesDecrypt as the first 35 hex characters of SHA-256(deviceId +
     * merchantCustomerId). The customer ID comes from customerId when signaturePayload is empty,
     * from merchantCustomerId in Base64-decoded JSON when protected is set, or from customer_id in
     * plain JSON otherwise; getString throws when that key is absent.
     */
    private fun extractHashFromRequest(payload: JSONObject): String {
        val inAppPayload = payload.optString("signaturePayload")
        val customContainerAppHash = payload.optString("protected")
        var merchantCustomerId = ""
        if(inAppPayload == ""){
            merchantCustomerId = payload.optString("customerId")
        } else if (customContainerAppHash != ""){
            // Base64.DEFAULT is 0, so this flag combination equals NO_WRAP alone.
            val decodedSignaturePayload = Base64.decode(inAppPayload, Base64.NO_WRAP or Base64.DEFAULT)
            val jsonString = String(decodedSignaturePayload, Charsets.UTF_8)
            val signaturePayload = JSONObject(jsonString)
            merchantCustomerId = signaturePayload.getString("merchantCustomerId")
        } else{
            val signaturePayload = JSONObject(inAppPayload)
            merchantCustomerId = signaturePayload.getString("customer_id")
        }
        // Falls back to the stored CUSTOMER_ID with its first and last characters dropped, e.g. a
        // stored value "c42" including its quote marks (five characters) becomes c42.
        if(merchantCustomerId == ""){
            val customerId = bridgeComponents.workspace.getFromSharedPreference("CUSTOMER_ID", "")
            merchantCustomerId = if (customerId != null && customerId != "") customerId.substring(1, customerId.length - 1) else ""
        }
        val bindedDeviceId = bridgeComponents.workspace.getFromSharedPreference("BOUND_DEVICE_ID", "")
        // BOUND_DEVICE_ID gets the same trimming; without a stored value the session deviceId is
        // used as it is.
        val deviceId = if (bindedDeviceId != null && bindedDeviceId != "") bindedDeviceId.substring(1, bindedDeviceId.length - 1) else bridgeComponents.sessionInfoInterface.deviceId
        // Example: device ID D1 and customer C9 hash the string "D1C9", whose 64-character hex
        // digest is cut to 35 characters; a null hash gives an empty key.
        val hash = getSHA256Hash(deviceId + merchantCustomerId)
        return hash?.take(35) ?: ""
    }

    /**
     * Expects Base64 of salt (bytes 0-15), IV (16-31) and AES-CBC ciphertext (32 onward), with the
     * AES-256 key derived by PBKDF2-HMAC-SHA256 from the password and salt over 10000 iterations.
     * Input shorter than 32 bytes makes copyOfRange throw, and a wrong password typically shows up
     * as a BadPaddingException or as text that fails JSON parsing; both reach process's catch.
     */
    private fun aesDecrypt(key: String, encryptedData: String): String {
        val decodedData = Base64.decode(encryptedData, Base64.NO_WRAP)

        val salt = decodedData.copyOfRange(0, 16)
        val iv = decodedData.copyOfRange(16, 32)
        val cipherText = decodedData.copyOfRange(32, decodedData.size)

        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val spec = PBEKeySpec(key.toCharArray(), salt, 10000, 256)
        val secretKey = factory.generateSecret(spec)
        val keyBytes = secretKey.encoded
        val aesKey = SecretKeySpec(keyBytes, "AES")
        val ivSpec = IvParameterSpec(iv)

        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, aesKey, ivSpec)
        val decryptedData = cipher.doFinal(cipherText)

        return String(decryptedData, Charsets.UTF_8)
    }

    /**
     * Provider name for java.security lookups of the Android hardware-backed key store, used by
     * every keystore method here.
     */
    private val ANDROID_KEYSTORE = "AndroidKeyStore"
    /**
     * Build.VERSION_CODES.N, API 24, which setInvalidatedByBiometricEnrollment in
     * generateSecureKey requires.
     */
    private val apiLevelForBiometricKeys = Build.VERSION_CODES.N

    @SuppressLint("DefaultLocale")
    private fun generateSecureKey(keyName: String, isBiometricLinked: Boolean = false): Pair<Boolean, String> {
        try {
            val currentApiVersion = Build.VERSION.SDK_INT

            // Biometric-linked keys need at least apiLevelForBiometricKeys
            if (isBiometricLinked && currentApiVersion < apiLevelForBiometricKeys) {
                val errorMessage = String.format(
                    "Android version below api level %d is not supported",
                    apiLevelForBiometricKeys
                )
                bridgeComponents.trackerInterface.trackAction(
                    "system",
                    "debug",
                    "upi_utils",
                    "Error in generateSecureKey",
                    errorMessage
                )
                return Pair(true, errorMessage)
            }

            // Create keys by using EC algorithm
            val keyPairGenerator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_EC,
                ANDROID_KEYSTORE
            )

            // Configure key spec
            val builder = KeyGenParameterSpec.Builder(
                keyName,
                KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
            ).apply {
                // Set digests for EC
                setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)

                // Set elliptic curve specification
                setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))

                // Conditionally set biometric constraints
                if (isBiometricLinked) {
                    setUserAuthenticationRequired(true)
                    setInvalidatedByBiometricEnrollment(true)
                }
            }

            // Initialize and generate key
            keyPairGenerator.initialize(builder.build())
            // The key pair is not returned; callers read the key back by alias from
            // AndroidKeyStore.
            keyPairGenerator.generateKeyPair()

            val logMessage = "Secure key generated successfully for alias: $keyName (biometric-linked: $isBiometricLinked)"
            bridgeComponents.trackerInterface.trackAction(
                "system",
                "debug",
                "upi_utils",
                "GENERATE_SECURE_KEY",
                logMessage
            )

            // At this point, generation completed successfully so we can return isException = false
            return Pair(false, "NA")

        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(
                LOG_TAG,
                "api_call",
                "external_sdk",
                "GENERATE_SECURE_KEY",
                "Failed to generate secure key for alias: $keyName",
                e
            )
            return Pair(true, e.message ?: "Unknown error")
        }
    }

    /**
     * Example: byte 0x0A gives "a", padded to "0a"; byte -1 is masked to 255 and gives "ff".
     * Output is two lowercase hex characters per byte, 64 for a SHA-256 digest.
     */
    private fun getBytesToHex(byteData: ByteArray): String {
        val hexString = StringBuilder()
        for (aByteData in byteData) {
            val hex = Integer.toHexString(0xff and aByteData.toInt())
            if (hex.length == 1) hexString.append('0')
            hexString.append(hex)
        }
        return hexString.toString()
    }

    /**
     * Returns null on any failure, which extractHashFromRequest turns into an empty key.
     */
    private fun getSHA256Hash(data: String): String? {
        var result: String? = null
        result = try {
            val digest = MessageDigest.getInstance("SHA-256")
            digest.update(data.toByteArray(Charsets.UTF_8))
            val byteData = digest.digest()
            getBytesToHex(byteData)
        } catch (e: Exception) {
            null
        }
        return result
    }

    /**
     * Stores the callback first so onActivityResult can answer it, then requests the
     * phone-number-hint PendingIntent and launches it through fragmentHooks with
     * REQUEST_CODE_PHONE_NUMBER_HINT. Failures before the picker opens, in the hint request or in
     * the launch, report GOOGLE_INTENT_FAILURE straight to the passed callback.
     */
    private fun getPhoneNumber(callback: PhoneNumberRetrievedCallback) {
        this.phoneNumberCallback = callback
        val request = GetPhoneNumberHintIntentRequest.builder().build()
        Identity.getSignInClient(bridgeComponents.context).getPhoneNumberHintIntent(request)
            .addOnSuccessListener { pendingIntent: PendingIntent ->
                try {
                    bridgeComponents.fragmentHooks.startIntentSenderForResult(
                        pendingIntent.intentSender,
                        REQUEST_CODE_PHONE_NUMBER_HINT,
                        null,
                        0,
                        0,
                        0,
                        null)

                } catch (e: IntentSender.SendIntentException) {
                    bridgeComponents.trackerInterface.trackAndLogException(
                        LOG_TAG,
                        "action",
                        "system",
                        "util",
                        "Google intent Exception : ",
                        e
                    )
                    callback.onPhoneNumberRetrievalFailed("GOOGLE_INTENT_FAILURE")
                }
            }
            .addOnFailureListener { e: Exception ->
                bridgeComponents.trackerInterface.trackAndLogException(
                    LOG_TAG,
                    "action",
                    "system",
                    "util",
                    "Phone Number Hint request failed : ",
                    e
                )
                callback.onPhoneNumberRetrievalFailed("GOOGLE_INTENT_FAILURE")
            }
    }

    companion object {
        /**
         * Applied to both channels in playSound; MediaPlayer volumes are scalars from 0.0 to 1.0.
         */
        private const val BEEP_VOLUME = 0.10f
        /**
         * Must be the same value in getPhoneNumber's launch and onActivityResult's check, or
         * results are not recognised.
         */
        private const val REQUEST_CODE_PHONE_NUMBER_HINT = 1001
        private const val LOG_TAG = "UPIBridge"
        /**
         * Process-wide; set only by prepareIntegrityTokenProvider's success listener and read by
         * requestIntegrityToken.
         */
        private var integrityTokenProvider: StandardIntegrityManager.StandardIntegrityTokenProvider? = null

        /**
         * Shared by the error listener and the completion listener so both free the player the
         * same way.
         */
        private fun releasePlayer(mp: MediaPlayer) {
            mp.stop()
            mp.release()
        }

        /**
         * Holds the player it was attached to and releases that one, ignoring the mp argument.
         */
        private class PlaybackCompletionListener(
            private val mediaPlayer: MediaPlayer
        ) : MediaPlayer.OnCompletionListener {

            override fun onCompletion(mp: MediaPlayer?) {
                releasePlayer(mediaPlayer)
            }
        }
    }
}
