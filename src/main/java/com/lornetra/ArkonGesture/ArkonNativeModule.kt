/*
 * Exposes Arkon recording and replay controls to JavaScript as the native module "ArkonModule",
 * and each method settles the Promise it is passed. Launch-time requests are written as flags into
 * the store from ArkonController.getMmkvStore, so they take effect only when that store is read on
 * a later launch. Recordings are found, zipped and deleted directly on disk under the arkon
 * directory. The filename keys that listRecordings produces are the ones deleteRecording accepts.
 * Several methods post their resolution to the main looper, so their promise settles only after
 * the bridge call has returned.
 */
package com.lornetra.ArkonGesture

import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import timber.log.Timber

/**
 * React Native bridge module for Arkon recording and replay controls.
 * Launch-time flags are stored in MMKV; recordings live under `<externalFilesDir>/arkon`.
 */
class ArkonNativeModule(private val reactContext: ReactApplicationContext)
    : ReactContextBaseJavaModule(reactContext) {

    /**
     * TAG is shared by every Timber call in this module, so all its log output can be filtered
     * together.
     */
    companion object {
        private const val TAG = "ArkonGesture"
    }

    /**
     * JavaScript looks the module up by this string, not by the Kotlin class name.
     */
    override fun getName(): String = "ArkonModule"

    @ReactMethod
    fun isRecording(promise: Promise) {
        // Always resolves false; no recording state is consulted here.
        promise.resolve(false)
    }

    @ReactMethod
    fun scheduleReplayOnNextLaunch(filename: String, promise: Promise) {
        try {
            // A null store is turned into an exception so that it ends in the same SCHEDULE_ERROR
            // rejection as a failing write.
            val mmkv = ArkonController.getMmkvStore(reactContext)
                ?: throw IllegalStateException("MMKV unavailable")
            // The filename goes under its own key, separate from the boolean record flag, so a
            // replay request and a record request can both be armed at once.
            mmkv.encode("arkon_replay_on_launch", filename)
            Timber.tag(TAG).d("[ArkonModule] Replay-on-next-launch armed: $filename")
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("SCHEDULE_ERROR", e.message)
        }
    }

    @ReactMethod
    fun startReplay(filename: String, promise: Promise) {
        // Rejects every call with NO_REPLAYER, so JS callers must handle this rejection.
        promise.reject("NO_REPLAYER", "Replayer not initialized — Arkon not active on this build?")
    }

    @ReactMethod
    fun cancelScheduledRecord(promise: Promise) {
        try {
            val mmkv = ArkonController.getMmkvStore(reactContext)
                ?: throw IllegalStateException("MMKV unavailable")
            // Writes false rather than removing the key, undoing scheduleRecordOnNextLaunch, which
            // writes true to the same key.
            mmkv.encode("arkon_record_on_launch", false)
            Timber.tag(TAG).d("[ArkonModule] Record-on-next-launch cancelled")
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("CANCEL_ERROR", e.message)
        }
    }

    @ReactMethod
    fun setPendingModalLogicalId(logicalId: String?, promise: Promise) {
        // The promise resolves only once this block runs on the main thread, after the method has
        // returned, and it resolves true whatever logicalId is.
        Handler(Looper.getMainLooper()).post {
            try {
                synchronized(ArkonModalWindowRegistry) { logicalId?.trim() }
                promise.resolve(true)
            } catch (e: Exception) { promise.reject("MODAL_LOGICAL_ID_ERROR", e.message) }
        }
    }

    /**
     * Resolves true for any testID, coordinates and label; none of the arguments changes the
     * result.
     */
    @ReactMethod
    fun reportTestIdForLastGesture(
        testID: String, centerX: Double, centerY: Double, label: String?, promise: Promise
    ) {
        // Resolved on the main thread.
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            try {
                promise.resolve(true)
            } catch (e: Exception) {
                promise.reject("REPORT_TEST_ID_ERROR", e.message)
            }
        }
    }

    @ReactMethod
    fun applyTouchSurfaceToLastGesture(touchSurface: String, promise: Promise) {
        // Like reportTestIdForLastGesture, this resolves true on the main thread whatever
        // touchSurface is.
        Handler(Looper.getMainLooper()).post {
            try {
                promise.resolve(true)
            } catch (e: Exception) {
                promise.reject("TOUCH_SURFACE_ERROR", e.message)
            }
        }
    }

    @ReactMethod
    fun stopRecording(promise: Promise) {
        android.os.Handler(android.os.Looper.getMainLooper()).post {
            // Resolves with null, unlike the scheduling methods, which resolve true.
            try { promise.resolve(null) }
            catch (e: Exception) { promise.reject("STOP_ERROR", e.message) }
        }
    }

    @ReactMethod
    fun listRecordings(promise: Promise) {
        try {
            val arkonDir = java.io.File(reactContext.getExternalFilesDir(null), "arkon")

            // A local type that holds one listing row until the rows are sorted.
            data class Entry(val name: String, val sizeBytes: Long, val createdAt: Long)
            val entries = mutableListOf<Entry>()

            // If the arkon directory is missing, listFiles() returns null and the promise resolves
            // an empty array.
            arkonDir.listFiles()?.forEach { f ->
                // Single-file sessions: session_*.json at the arkon root.
                if (f.isFile && f.name.endsWith(".json") && f.name.startsWith("session_")) {
                    entries += Entry(f.name, f.length(), f.lastModified())
                    return@forEach
                }
                // Session directories named session_* containing gestures.json;
                // listed by the relative path "session_X/gestures.json".
                if (f.isDirectory && f.name.startsWith("session_")) {
                    val manifest = java.io.File(f, "gestures.json")
                    // Session directories without a gestures.json file are left out of the list.
                    if (manifest.isFile) {
                        // A directory session_42 is listed as "session_42/gestures.json", with the
                        // size and time of that manifest rather than of the whole directory;
                        // deleteRecording recognises this form.
                        val relKey = "${f.name}/gestures.json"
                        entries += Entry(relKey, manifest.length(), manifest.lastModified())
                    }
                }
            }

            // Newest first: modification times 300, 100 and 200 come out as 300, 200, 100.
            val sorted = entries.sortedByDescending { it.createdAt }
            val arr = Arguments.createArray()
            sorted.forEach { e ->
                val map = Arguments.createMap()
                map.putString("filename", e.name)
                // Longs are sent as doubles because bridge maps carry numbers as doubles; values
                // stay exact up to 2^53.
                map.putDouble("sizeBytes", e.sizeBytes.toDouble())
                map.putDouble("createdAt", e.createdAt.toDouble())
                arr.pushMap(map)
            }
            promise.resolve(arr)
        } catch (e: Exception) {
            promise.reject("LIST_ERROR", e.message)
        }
    }

    @ReactMethod
    fun zipSessionFolder(sessionDir: String, promise: Promise) {
        try {
            val arkonDir = java.io.File(reactContext.getExternalFilesDir(null), "arkon")
            // sessionDir is a directory name relative to the arkon root, such as "session_42", not
            // the gestures.json key from listRecordings.
            val folder = java.io.File(arkonDir, sessionDir)
            if (!folder.exists() || !folder.isDirectory) {
                promise.reject("ZIP_ERROR", "Session directory not found: $sessionDir")
                return
            }
            // The archive is named after the session, such as session_42.zip in the cache
            // directory; an existing file of that name is overwritten because outputStream()
            // truncates it.
            val zipFile = java.io.File(reactContext.cacheDir, "$sessionDir.zip")
            // use closes the stream before the path is resolved, and closing writes the zip's
            // central directory.
            java.util.zip.ZipOutputStream(zipFile.outputStream()).use { zipOut ->
                folder.walk().forEach { file ->
                    if (file.isFile) {
                        // Entry names are relative to the session folder, so
                        // session_42/frames/a.png is stored as frames/a.png. Only files get
                        // entries, so empty subdirectories are not stored.
                        val entryName = file.relativeTo(folder).path
                        zipOut.putNextEntry(java.util.zip.ZipEntry(entryName))
                        file.inputStream().use { it.copyTo(zipOut, bufferSize = 8192) }
                        zipOut.closeEntry()
                    }
                }
            }
            Timber.tag(TAG).d("[ArkonModule] Zipped session: ${zipFile.absolutePath}")
            promise.resolve(zipFile.absolutePath)
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "[ArkonModule] Zip error")
            promise.reject("ZIP_ERROR", e.message)
        }
    }

    @ReactMethod
    fun deleteRecording(filename: String, promise: Promise) {
        try {
            val arkonDir = java.io.File(reactContext.getExternalFilesDir(null), "arkon")
            val target = java.io.File(arkonDir, filename)
            // A missing target resolves false instead of rejecting.
            if (!target.exists()) {
                promise.resolve(false)
                return
            }
            // For "session_x/gestures.json" delete the whole containing directory;
            // other relative paths are deleted recursively, plain names with delete().
            val deleted = if (filename.contains("/") && filename.endsWith("/gestures.json")) {
                // Session directory — delete it recursively
                target.parentFile?.deleteRecursively() ?: false
            } else if (filename.contains("/")) {
                // A path such as "session_42/notes.txt" removes only that path, and its contents
                // if it is a directory.
                target.deleteRecursively()
            } else {
                // A plain name such as session_1.json is removed with delete(), which returns
                // false for a non-empty directory.
                target.delete()
            }
            // Resolves whatever the delete call reported, so false means the file system did not
            // remove the target.
            promise.resolve(deleted)
        } catch (e: Exception) {
            promise.reject("DELETE_ERROR", e.message)
        }
    }

    @ReactMethod
    fun setCurrentRouteNameForArkon(screenName: String) {
        // Takes no promise, so JS receives no result or error from this call.
        android.os.Handler(android.os.Looper.getMainLooper()).post { screenName.trim().length }
    }

    @ReactMethod
    fun scheduleRecordOnNextLaunch(promise: Promise) {
        try {
            val mmkv = ArkonController.getMmkvStore(reactContext)
                ?: throw IllegalStateException("MMKV unavailable")
            // Sets the flag that cancelScheduledRecord clears; only the later of the two writes
            // remains.
            mmkv.encode("arkon_record_on_launch", true)
            Timber.tag(TAG).d("[ArkonModule] Record-on-next-launch armed")
            promise.resolve(true)
        } catch (e: Exception) {
            promise.reject("SCHEDULE_ERROR", e.message)
        }
    }
}
