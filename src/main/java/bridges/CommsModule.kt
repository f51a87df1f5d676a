/*
 * Lets JavaScript keep JSON values under string keys through the injected read and save functions,
 * either as objects merged on write or as plain strings, and forwards requests to dismiss a
 * notification. Reads come back through promises, while writes return nothing and drop any error
 * without telling the caller. Every value goes through Utils.getGson(), so a getter can decode
 * only what its matching setter wrote with toJson. Reading a missing or unparsable key settles
 * with an empty map rather than a rejection.
 */
package bridges

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.lornetra.Utils
import com.lornetra.modules.helper.StorageHelper
import com.lornetra.modules.notification.utils.NotificationUtils
import com.lornetra.modules.notification.utils.cancelOutdatedNotification

/**
 * Reads and writes through [readValue] and [saveValue], the app's StorageHelper unless another store is given.
 */
class CommsModule @JvmOverloads constructor(
    reactContext: ReactApplicationContext,
    private val readValue: (String) -> String? = { StorageHelper.getStoredValue(it) },
    private val saveValue: (String, String) -> Unit = { key, value -> StorageHelper.saveValue(key, value) },
) : ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun dismissStickyNotification(category: String, data: ReadableMap) {
        // Hands over data before category, the reverse of this method's own parameter order, so
        // the two must not be passed through in declaration order.
        cancelOutdatedNotification(
            reactApplicationContext,
            data,
            category
        )
    }

    // Getting Metadata
    @ReactMethod
    fun getMeta(key: String, promise: Promise) {
        // readValue may return null for an unknown key, and Gson's fromJson on a null string gives
        // null rather than throwing, which leads to the empty-map branch below.
        val existingData = readValue(key)
        val typeToken = object : TypeToken<Map<String?, Any?>?>() {}
        val existingMap: Map<String?, Any?>?
        existingMap = try {
            // Gson decodes JSON numbers inside an Any-typed map as Double, so a stored {"n":1}
            // reaches JavaScript as n = 1.0. A stored value that is valid JSON but not an object,
            // such as a bare string, fails the map type and falls to the catch.
            Utils.getGson().fromJson(existingData, typeToken.type)
        } catch (e: Exception) {
            mutableMapOf()
        }
        if (existingMap != null) {
            // return to bridge if not null
            promise.resolve(
                Arguments.makeNativeMap(
                    existingMap
                )
            )
        } else {
            // Resolve with an empty map
            promise.resolve(Arguments.createMap())
        }
    }

    // getting id
    @ReactMethod
    fun getId(key: String, promise: Promise) {
        val existingData = readValue(key)
        val typeToken = object : TypeToken<String?>() {}
        val existingMap: String?
        existingMap = try {
            // Expects the value in the form setId writes it, a JSON string. A stored object fails
            // the String type, throws and becomes null here.
            Utils.getGson().fromJson<String?>(existingData, typeToken.type)
        } catch (e: Exception) {
            null
        }
        // The promise therefore settles with either the id string or an empty map, and callers
        // must handle both types.
        if (existingMap != null) {
            //  return to bridge if not null
            promise.resolve(existingMap)
        } else {
            // Resolve with an empty map
            promise.resolve(Arguments.createMap())
        }
    }

    // Setting meta data
    @ReactMethod
    fun setMeta(key: String, value: ReadableMap) {
        var newData: HashMap<String, Any>?
        newData = try {
            // If the map can't be converted, nothing is read or written and the call just returns.
            value.toHashMap()
        } catch (e: Exception) {
            return
        }
        // Errors anywhere in this block are swallowed, so JavaScript gets no sign that a write
        // failed.
        try {
            // Read existing data
            val existingData = readValue(key)
            val typeToken = object : TypeToken<HashMap<String?, Any?>?>() {}
            val existingMap: HashMap<String?, Any?>?
            existingMap = try {
                // A missing key gives null from Gson and unparsable text gives an empty map. Both
                // end up as a new empty JsonObject below, since null becomes JsonNull, which is
                // not an object.
                Utils.getGson().fromJson(existingData, typeToken.type)
            } catch (e: Exception) {
                mutableMapOf<String?, Any?>() as HashMap<String?, Any?>
            }
            val existingJson = Utils.getGson().toJsonTree(existingMap)
            var resultJson: JsonElement? = null
            resultJson = if (existingJson != null && existingJson.isJsonObject) {
                existingJson.asJsonObject
            } else {
                JsonObject()
            }
            // A HashMap always serialises to a JsonObject, so the merge branch is the one taken
            // for any value that gets this far.
            val newJson = Utils.getGson().toJsonTree(newData)
            if (newJson is JsonObject) {
                // Only resultJson is written back afterwards, so the new keys are kept only
                // through what this call changes in its first argument.
                NotificationUtils.mergeJsonObjects(
                    resultJson.asJsonObject,
                    newJson.asJsonObject
                )
            } else {
                resultJson = newJson
            }
            // Write back to storage
            StorageHelper.getInstance()
            val updatedData = Utils.getGson().toJson(resultJson)
            saveValue(key, updatedData)
        } catch (ignored: Exception) {
        }
    }

    // Setting ID
    @ReactMethod
    fun setId(key: String, id: String) {
        // Failures are swallowed here as in setMeta, and nothing is reported back.
        try {
            // Read existing data
            val existingData =
                readValue(key)
            val typeToken = object : TypeToken<String?>() {}
            val existingMap: String?
            existingMap = try {
                Utils.getGson().fromJson<String?>(existingData, typeToken.type)
            } catch (e: Exception) {
                null
            }
            val existingJson = Utils.getGson().toJsonTree(existingMap)
            var resultJson: JsonElement? = null
            resultJson = if (existingJson != null && existingJson.isJsonObject) {
                existingJson.asJsonObject
            } else {
                JsonObject()
            }
            // id is always a Kotlin String, so toJsonTree gives a JsonPrimitive and the else
            // branch replaces resultJson. The stored result is id as a quoted JSON string whatever
            // was there before; for example, abc is saved as "abc".
            val newJson = Utils.getGson().toJsonTree(id)
            if (newJson is JsonObject) {
                NotificationUtils.mergeJsonObjects(
                    resultJson.asJsonObject,
                    newJson.asJsonObject
                )
            } else {
                resultJson = newJson
            }
            // Write back to storage
            StorageHelper.getInstance()
            val updatedData = Utils.getGson().toJson(resultJson)
            saveValue(key, updatedData)
        } catch (ignored: Exception) {
        }
    }

    companion object {
        /**
         * getName returns this, so it is the name JavaScript uses to reach the module, and
         * changing it changes what scripts must call.
         */
        const val MODULE_NAME: String = "CommsModule"
        const val SHARED_PREFERENCE_NAME = "Zepto"
    }
}
