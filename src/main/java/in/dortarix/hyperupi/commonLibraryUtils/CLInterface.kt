/*
 * Gives a web view default answers for a set of bridge calls. Each open method calls
 * fallbackResponse, which tracks the call and, when a callback name is given, posts
 * window.callUICallback with the Base64 of message. Tasks go through executeAndSendCLCallback on
 * the main or a background thread. The "SC" security provider taken out by findAndRemoveProvider
 * is put back at its old index before any JS is sent. generateRandom stores a Base64 value in
 * random, which generateTrustCred and populateHMAC use as both SHA-256 salt and AES-GCM IV, so
 * generateRandom must be called first.
 */
package `in`.dortarix.hyperupi.commonLibraryUtils

import android.content.Context
import android.util.Base64

import `in`.dortarix.hyper.core.BridgeComponents
import `in`.dortarix.hyper.core.ExecutorManager

import java.lang.reflect.Array
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.Provider
import java.security.SecureRandom
import java.security.Security

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses implement handleInit and override the bridge methods they support; any method not
 * overridden answers with message.
 */
abstract class CLInterface(private val bridgeComponents: BridgeComponents) {

    var lock = true
    /**
     * Base64 of the last 16 random bytes from generateRandom; it is null until that runs.
     */
    var random: String? = null

    /**
     * 0-based index of the "SC" provider in Security.getProviders(), or -1 when it was not found.
     */
    private var position = -1

    /**
     * The removed "SC" provider, kept so addProviderBack can reinsert it.
     */
    private var provider: Provider? = null
    val context: Context = bridgeComponents.context
    /**
     * Text sent back by every method that is not overridden; subclasses may replace it in init.
     */
    var message = "METHOD_NOT_FOUND"
    val LOG_TAG = "CL"

    /**
     * Tracks the call as "method: message"; with a null callback nothing is posted to the web
     * view.
     */
    private fun fallbackResponse(method: String?, callback: String?) {
        bridgeComponents.trackerInterface.trackAction(LOG_TAG, "api_call", "external_sdk", "cl_interface", "$method: $message")
        getCallbackStringWithResult(callback, message)?.let {
            bridgeComponents.jsCallback?.addJsToWebView(it)
        }
    }

    /**
     * The task runs even when its result is dropped. The provider is restored after the task and
     * before posting, and the JS is sent only when forceInit is true or hasFailed is false.
     */
    private fun sendCLCallback(clTask: CLTask, forceInit: Boolean, hasFailed: Boolean) {
        val jsCallback = clTask.runOnInit()
        addProviderBack()
        if (forceInit || !hasFailed) {
            jsCallback?.let {
                bridgeComponents.jsCallback?.addJsToWebView(it)
            }
        }
    }

    fun addProviderBack() {
        // Copied into a local so the null check smart-casts the mutable field.
        val provider = this.provider
        if (position != -1 && provider != null) {
            // position holds the 0-based index from getProviders(); insertProviderAt is 1-based
            Security.insertProviderAt(provider, position + 1)
        }
    }

    /**
     * The IV is decoded from Base64 iv. With the default 128-bit GCM tag the output is 16 bytes
     * longer than the input, so a 32-byte digest gives 48 bytes. The key must be 16, 24 or 32
     * bytes long, or init throws.
     */
    fun aesEncrypt(array: ByteArray?, key: ByteArray?, iv: String?): ByteArray {
        val secretKey = SecretKeySpec(key, "AES")
        val ivParameterSpec = IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP))
        val instance = Cipher.getInstance("AES/GCM/NoPadding")
        instance.init(Cipher.ENCRYPT_MODE, secretKey, ivParameterSpec)
        return instance.doFinal(array)
    }

    /**
     * Decodes the Base64 and reads the bytes as UTF-8 text.
     */
    fun decodeNPCIXmlKeys(nPCIXmlKeys: String?): String =
        Base64.decode(nPCIXmlKeys, Base64.NO_WRAP).decodeToString()

    /**
     * Only picks the thread from clTask.runOnMainThread; the rest of the work is done in
     * sendCLCallback.
     */
    fun executeAndSendCLCallback(clTask: CLTask, forceInit: Boolean, hasFailed: Boolean) {
        if (clTask.runOnMainThread) {
            ExecutorManager.runOnMainThread {
                sendCLCallback(clTask, forceInit, hasFailed)
            }
        } else {
            ExecutorManager.runOnBackgroundThread {
                sendCLCallback(clTask, forceInit, hasFailed)
            }
        }
    }

    /**
     * The scan runs only while no provider is saved; once one is saved, the cached position is
     * reused. Removal happens only when a position is known, so with no "SC" provider this does
     * nothing.
     */
    fun findAndRemoveProvider() {
        if (provider == null) {
            val securityProviders = Security.getProviders()
            for (i in securityProviders.indices) {
                if (securityProviders[i].name == "SC") {
                    position = i
                    break
                }
            }
        }
        if (position != -1) {
            provider = Security.getProvider("SC")
            Security.removeProvider("SC")
        }
    }

    /**
     * 16 bytes give a 24-character Base64 string ending in "==", which is stored in random for the
     * later salt and IV.
     */
    fun generateRandom(): String {
        val random = SecureRandom()
        val randomByte = ByteArray(16)
        random.nextBytes(randomByte)
        val randomStr = Base64.encodeToString(randomByte, Base64.NO_WRAP)
        this.random = randomStr
        return randomStr
    }

    /**
     * Hashes uuid, or the text "null" when uuid is null, salted with random. It encrypts the
     * 32-byte digest with key pk and IV random and returns the Base64 result; any exception is
     * tracked and gives null.
     */
    fun generateTrustCred(uuid: String?, pk: String?): String? {
        return try {
            val key = Base64.decode(pk, Base64.NO_WRAP)
            return Base64.encodeToString(aesEncrypt(sha256(uuid ?: "null", random), key, random), Base64.NO_WRAP)
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in generateTrustCred", e)
            null
        }
    }

    /**
     * Each open bridge method like this one only reports through fallbackResponse until a subclass
     * overrides it.
     */
    open fun getBalance(
        mobileNo: String?,
        custRefNo: String?,
        atmPin: String?,
        callback: String?
    ) = fallbackResponse("getBalance", callback)

    /**
     * Passes a null callback, so the call is only tracked and message is returned directly.
     */
    open fun getCLVersion(): String {
        fallbackResponse("getCLVersion", null)
        return message
    }

    /**
     * For callback "cb" this gives window.callUICallback("cb"); a null callback gives null.
     */
    fun getCallbackString(callback: String?): String? =
        callback?.let {"window.callUICallback(\"$it\")"}

    /**
     * result is Base64-encoded, so the quoted value holds only Base64 characters. For callback
     * "cb1" and result "OK" the text is window.callUICallback("cb1", "T0s=");. The callback name
     * is inserted as it is.
     */
    fun getCallbackStringWithResult(callback: String?, result: String): String? =
        callback?.let {"window.callUICallback(\"$callback\", \"${Base64.encodeToString(result.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)}\");"}

    open fun getChallenge(
        token: String?,
        pullUrl: String?,
        callback: String?
    ) = fallbackResponse("getChallenge", callback)

    open fun getCredentials(
        mobileNo: String?,
        mpin: String?,
        cardLast6Digit: String?,
        cardLast4Digit: String?,
        expDate: String?,
        maskedVpa: String?,
        provider: String?,
        date: String?,
        callback: String?
    ) = fallbackResponse("getCredentials", callback)

    open fun getUPILiteBalance(token: String?, pin: String?, pullUrl: String?, callback: String?) =
        fallbackResponse("getUPILiteBalance", callback)

    open fun getVersionFromCL(callback: String) =
        fallbackResponse("getVersionFromCL", callback)

    /**
     * Implementations get forceInit, which defaults to true, and the task whose result is to be
     * posted.
     */
    abstract fun handleInit(forceInit: Boolean = true, clTask: CLTask)

    open fun isBound(
        mobile: String?,
        token: String?,
        pullUrl: String?,
        callback: String?
    ) = fallbackResponse("isBound", callback)

    open fun isDeviceSupported(callback: String?) =
        fallbackResponse("isDeviceSupported", callback)

    open fun isUpiLiteBound(
        pin: String?,
        token: String?,
        pullUrl: String?,
        callback: String?
    ) = fallbackResponse("isUpiLiteBound", callback)

    open fun isUpiLiteSupported(callback: String?) =
        fallbackResponse("isUpiLiteSupported", callback)

    /**
     * Same path as generateTrustCred but over "uuid|seqNo|pin"; null parts show as "null". For
     * example, uuid "u", seqNo "7" and a null pin give "u|7|null".
     */
    fun populateHMAC(uuid: String?, seqNo: String?, pk: String?, pin: String?): String? {
        return try {
            val hmacPayload = "$uuid|$seqNo|$pin"
            val key = Base64.decode(pk, Base64.NO_WRAP)
            return Base64.encodeToString(aesEncrypt(sha256(hmacPayload,random), key, random), Base64.NO_WRAP)
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in populateHMAC", e)
            null
        }
    }

    open fun registerApp(
        registrationReferenceId: String?,
        triggerAppContract: String?,
        app: String?,
        expiry: String?,
        callback: String?
    ) = fallbackResponse("registerApp", callback)

    open fun registerState(
        block: String?,
        accountHolderName: String?,
        deviceTokenData: String?,
        registrationUrl: String?,
        callback: String?
    ) = fallbackResponse("registerState", callback)

    open fun registerUPILiteOnboarding(
        lastSixCardDigit: String?,
        packID: String?,
        appCode: String?,
        deviceData: String?,
        callback: String?
    ) = fallbackResponse("registerUPILiteOnboarding", callback)

    open fun registerUPILiteState(
        token: String?,
        amount: String?,
        varTrxRefId: String?,
        pullUrl: String?,
        callback: String?
    ) = fallbackResponse("registerUPILiteState", callback)

    open fun registerVaultOnboarding(
        token: String?,
        bankRegistrationData: String?,
        selectedPSP: String?,
        addSetMpinData: String?,
        callback: String?
    ) = fallbackResponse("registerVaultOnboarding", callback)

    open fun removeBioAuthData(
        mobileNumber: String?,
        token: String?,
        upiPin: String?,
        deRegistrationUrl: String?,
        callback: String?
    ) = fallbackResponse("removeBioAuthData", callback)

    /**
     * The salt bytes go into the digest first, so the result is SHA-256 over salt then UTF-8 text,
     * always 32 bytes.
     */
    fun sha256(paramString: String, salt: String?): ByteArray {
        val key = Base64.decode(salt, Base64.NO_WRAP)
        val md = MessageDigest.getInstance("SHA-256")
        md.update(key)
        return md.digest(paramString.toByteArray(StandardCharsets.UTF_8))
    }

    @Throws(JSONException::class)
    fun toJSONArray(array: Any): JSONArray {
        val result = JSONArray()
        if (!array.javaClass.isArray) {
            throw JSONException("Not a primitive array: " + array.javaClass)
        }
        val length: Int = Array.getLength(array)
        for (i in 0 until length) {
            result.put(wrap(Array.get(array, i)))
        }
        return result
    }

    open fun unBindDevice(
        mobileNo: String?,
        token: String?,
        upiPin: String?,
        callback: String?
    ) = fallbackResponse("unBindDevice", callback)

    /**
     * Returns a value org.json can hold. null becomes JSONObject.NULL and JSON types pass through.
     * Collections, arrays and maps are converted, while boxed primitives and strings are kept.
     * Other java.* types become their toString(); any other type, or an exception, gives null.
     */
    fun wrap(`object`: Any?): Any? {
        var newObject = `object`
        try {
            if (newObject == null) {
                return JSONObject.NULL
            }
            if (newObject is JSONArray || newObject is JSONObject) {
                return newObject
            }
            if (newObject == JSONObject.NULL) {
                return newObject
            }
            // Checked before the array test; for example, listOf(1, 2) becomes [1,2].
            if (newObject is Collection<*>) {
                return JSONArray(newObject)
            }
            if (newObject.javaClass.isArray) {
                return toJSONArray(newObject)
            }
            if (newObject is Map<*, *>) {
                return JSONObject(newObject)
            }
            if (newObject is Boolean ||
                newObject is Byte ||
                newObject is Char ||
                newObject is Double ||
                newObject is Float ||
                newObject is Int ||
                newObject is Long ||
                newObject is Short ||
                newObject is String
            ) {
                return newObject
            }
            // getPackage() may be null, hence the safe call; for example, a java.math.BigDecimal
            // is sent as its string form.
            if (newObject.javaClass.getPackage()?.name?.startsWith("java.") == true) {
                newObject = newObject.toString()
                return newObject
            }
        } catch (e: Exception) {
            bridgeComponents.trackerInterface.trackAndLogException(LOG_TAG, "api_call", "external_sdk", "cl_interface", "Exception in wrap", e)
        }
        return null
    }

    /**
     * Work run by executeAndSendCLCallback; runOnInit returns the JS to post, or null to post
     * nothing.
     */
    interface CLTask {
        fun runOnInit(): String?

        // By default run the task on background thread
        val runOnMainThread: Boolean
            get() = false
    }
}
