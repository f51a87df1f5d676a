/*
 * Manages on-device JavaScript bundle updates by applying binary patches or accepting full
 * downloads, checking each result's MD5 against the expected hash, and recording each bundle's
 * state in shared preferences. A patch run starts in applyBundlePatch, which stages the base file
 * through copyBundleToTemp and runs bspatch into the unzip folder. It then hands off to
 * verifyAndCopyPatch, which copies the unzip folder into the versioned directory, re-checks the
 * final index.android.bundle and, on success, promotes it via updateCacheData and prunes old
 * directories; verifyAndCopyBundle follows the same sequence for full bundles. Failures record
 * PATCH_FAILED under the temporary manifest key and, on the patch path, fall back to a full
 * download. The active manifest is read once and memoized in two companion fields, and every step
 * reports events through the analytics logger.
 */
package com.miterix

import android.provider.Settings
import com.smart.library.util.bspatch.BSPatchUtil
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import org.json.JSONObject

/**
 * All members live in the companion object, so callers reach them through the class name without
 * creating an instance.
 */
class PhoenixUtils {

    companion object {
        /**
         * Memoized parse of the "cache_manifest_data" preference; it is null both before the first
         * load and when nothing was stored, so manifestLoaded is what tells those two cases apart.
         */
        private var cachedManifestData: JSONObject? = null
        /**
         * Set only by getCachedManifestData and never reset in this class, so the preference is
         * read at most once per process and later saves under that key are not seen through
         * getCachedManifestData.
         */
        private var manifestLoaded = false

        /**
         * Puts each pair into the given object in argument order, so a repeated key keeps the last
         * value; callers reuse one object across steps and rely on this, e.g. "status" moves from
         * md5_matched to the next outcome. With org.json on Android a null value removes the key
         * instead of storing it.
         */
        fun putPairs(jsonObject: JSONObject, vararg pairs: Pair<String, Any?>) {
            for (pair in pairs) {
                jsonObject.put(pair.first, pair.second)
            }
        }

        /**
         * Converts through the JSON string and the Gson instance on Phoenix, so the stored field
         * names must match CacheManifest's properties; a null input returns null without touching
         * Gson.
         */
        fun parseCacheManifest(jsonObject: JSONObject?): CacheManifest? {
            if (jsonObject == null) {
                return null
            }
            val jsonString = jsonObject.toString()
            return Phoenix.gson.fromJson(jsonString, CacheManifest::class.java)
        }

        /**
         * Copies the base file that the patch is applied against into temp/index.android.bundle of
         * the target version's directory and returns where it came from: "phoenix_bundle",
         * "default_bundle" or "failed". The label is only logged by applyBundlePatch, which goes
         * on to patch even after "failed".
         */
        private fun copyBundleToTemp(
            jsVersion: Int,
            bundleVersion: Int,
            currentActiveBundle: Int,
        ): String {
            return try {
                // Each branch below assigns copyFrom before it is read, so the lateinit read never
                // throws.
                lateinit var copyFrom: String
                val sourceFilePath: String =
                    FileUtil.getVersionedPath(jsVersion, currentActiveBundle, "index.android.bundle")
                val destinationFilePath: String =
                    FileUtil.getVersionedPath(jsVersion, bundleVersion, "temp/index.android.bundle")
                // The bundle of the currently active bundle version under the same jsVersion is
                // preferred; when that file is absent, the copy packaged in the APK assets becomes
                // the base.
                if (FileUtil.fileExists(sourceFilePath)) {
                    val fileInputStream = FileInputStream(File(sourceFilePath))
                    val bytes = FileUtil.readAllBytes(fileInputStream)
                    FileUtil.writeBytes(destinationFilePath, bytes)
                    copyFrom = "phoenix_bundle"
                } else {
                    val inputStream =
                        Phoenix.context.assets.open("index.android.bundle")
                    val bytes = FileUtil.readAllBytes(inputStream)
                    FileUtil.writeBytes(destinationFilePath, bytes)
                    copyFrom = "default_bundle"
                }
                PhoenixAnalyticsLogger.logEventWithoutParams("COPY_BUNDLE_INTO_TEMP_SUCCESS")
                copyFrom
            } catch (e: Exception) {
                PhoenixAnalyticsLogger.logEventWithoutParams("COPY_BUNDLE_INTO_TEMP_FAILED")
                PhoenixLogger.log("failed to copy to temp folder with exception " + e)
                "failed"
            }
        }

        /**
         * Removes only the unzip staging folder of the given version; any exception is logged and
         * never rethrown, so callers always continue.
         */
        fun deleteBundleDirectories(jsVersion: Int, bundleVersion: Int) {
            try {
                deleteBundleDirectory(jsVersion, bundleVersion, "unzip")
                val message =
                    " Delete bundle related directories success for jsVersion -> " + jsVersion + " bundleVersion -> " + bundleVersion
                PhoenixLogger.log(message)
            } catch (e: Exception) {
                val message =
                    " Delete bundle related directories failed for jsVersion -> " + jsVersion + " bundleVersion -> " + bundleVersion + " with exception $e"
                PhoenixLogger.log(message)
            }

        }


        /**
         * Deletes one path inside the versioned directory when fileName is given, or the whole
         * versioned directory when it is null. For example, null for (3, 7) removes everything
         * belonging to version 3-7, while "unzip" removes only its staging folder. Exceptions from
         * FileUtil are not caught here, so each caller decides how to handle them.
         */
        fun deleteBundleDirectory(
            jsVersion: Int,
            bundleVersion: Int,
            fileName: String?,
        ) {
            val filePath = fileName?.run { FileUtil.getVersionedPath(jsVersion, bundleVersion, this) }
                ?: FileUtil.getVersionedDir(jsVersion, bundleVersion)
            FileUtil.deleteFile(filePath)
            return
        }


        /**
         * Prunes every subdirectory of the phoenix folder under the app files dir except the two
         * named "<js>-<bundle>" for the old and new versions. For example, with old 3-5, new 3-6
         * and folders 2-9, 3-4, 3-5 and 3-6, only 2-9 and 3-4 are removed.
         */
        fun deleteOldBundles(
            oldjsVersion: Int,
            oldBundleVersion: Int,
            newjsVersion: Int,
            newBundleVersion: Int,
        ) {
            // listFiles returns null when the folder is missing or unreadable, and the ?. below
            // then skips the loop entirely.
            val fileArray =
                File("${FileUtil.getFilesDirPath()}/phoenix").listFiles { file -> file.isDirectory }
            // One object is shared across iterations; "deleting_path" is replaced for each folder
            // before its event is logged.
            var errorObject = JSONObject()
            putPairs(
                errorObject,
                "js_version" to oldjsVersion,
                "bundle_version" to oldBundleVersion,
                "js_bundle_version" to "$oldjsVersion-$oldBundleVersion",
            )
            fileArray?.forEach { file ->
                if (file.name != "$newjsVersion-$newBundleVersion" && file.name != "$oldjsVersion-$oldBundleVersion") {
                    putPairs(errorObject, "deleting_path" to file?.name)
                    try {
                        PhoenixAnalyticsLogger.logEvent(
                            "DELETING_OLD_BUNDLES_SUCCESS",
                            errorObject,
                        )
                        file.deleteRecursively()
                    } catch (e: IOException) {
                        putPairs(errorObject, "error" to e.stackTraceToString())
                        PhoenixAnalyticsLogger.logEvent(
                            "DELETING_OLD_BUNDLES_FAILED",
                            errorObject,
                        )
                        PhoenixLogger.log(e.stackTraceToString())
                    }
                }
            }
        }

        /**
         * Clears patch leftovers after a promotion: the copied base file in temp and the unzip
         * staging folder. The first failure stops the remaining step and is only logged.
         */
        fun deletePatchDirectories(jsVersion: Int, bundleVersion: Int) {
            try {
                deleteBundleDirectory(jsVersion, bundleVersion, "temp/index.android.bundle")
                deleteBundleDirectory(jsVersion, bundleVersion, "unzip")
                val message =
                    "Delete patch related directories success for jsVersion -> " + jsVersion + " bundleVersion -> " + bundleVersion
                PhoenixLogger.log(message)
            } catch (e: Exception) {
                val message =
                    "Delete patch related directories failed for jsVersion -> " + jsVersion + " bundleVersion -> " + bundleVersion + " with exception $e"
                PhoenixLogger.log(message)
            }

        }

        /**
         * Reads the versionName of this package with no flags; any failure yields null, which
         * makes updateCacheData return false without saving anything.
         */
        fun getAppVersionName(): String? {
            val context = Phoenix.context
            return try {
                val packageManager = context.packageManager
                val packageInfo = packageManager.getPackageInfo(context.packageName, /* flags= */ 0)
                packageInfo.versionName
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Maps this device to a rollout bucket of 10, 20 and so on up to 100 for a given js and
         * bundle version. The same device always lands in the same bucket for one version pair,
         * but it may move when either version changes, because the version sum is the hash seed.
         */
        fun getRolloutPercentage(jsVersion: Int, bundleVersion: Int): Int {
            val context = Phoenix.context
            // The hash input is the platform's per-device id string read from secure settings.
            val phoneID = Settings.Secure.getString(context.contentResolver, "android_id")

            // Hash the phoneID with MurmurHash3 (32-bit)
            fun murmurHash(bytes: ByteArray, seed: Int): Int {
                // h1 starts at the seed and is mixed with each 4-byte block; Int multiplication
                // wraps on overflow, which the mixing relies on.
                var h1 = seed
                var i = 0
                val scrambleConstant1 = -0x3361D2AF
                val scrambleConstant2 = 0x1B873593

                // Consumes whole 4-byte blocks while at least four bytes remain. For a 10-byte
                // input the loop runs at i = 0 and 4, stops at i = 8, and leaves 2 tail bytes.
                while (i < bytes.size - 3) {
                    // Bytes are assembled little-endian, and masking with 0xFF keeps negative
                    // bytes from sign-extending into the higher bits.
                    var k1 = bytes[i].toInt() and 0xFF
                    k1 = k1 or ((bytes[i + 1].toInt() and 0xFF) shl 8)
                    k1 = k1 or ((bytes[i + 2].toInt() and 0xFF) shl 16)
                    k1 = k1 or ((bytes[i + 3].toInt() and 0xFF) shl 24)

                    k1 *= scrambleConstant1
                    k1 = k1.rotateLeft(15)
                    k1 *= scrambleConstant2

                    h1 = h1 xor k1
                    h1 = h1.rotateLeft(13)
                    h1 = h1 * 5 + -0x19AB949C
                    i += 4
                }

                // bytes.size and 3 is the number of leftover bytes (0 to 3) after the block loop,
                // and i already points at the first of them; when it is 0, nothing more is mixed
                // here.
                var k1 = 0
                when (bytes.size and 3) {
                    3 -> {
                        k1 = k1 xor ((bytes[i + 2].toInt() and 0xFF) shl 16)
                        k1 = k1 xor ((bytes[i + 1].toInt() and 0xFF) shl 8)
                        k1 = k1 xor (bytes[i].toInt() and 0xFF)
                        k1 *= scrambleConstant1
                        k1 = k1.rotateLeft(15)
                        k1 *= scrambleConstant2
                        h1 = h1 xor k1
                    }
                    2 -> {
                        k1 = k1 xor ((bytes[i + 1].toInt() and 0xFF) shl 8)
                        k1 = k1 xor (bytes[i].toInt() and 0xFF)
                        k1 *= scrambleConstant1
                        k1 = k1.rotateLeft(15)
                        k1 *= scrambleConstant2
                        h1 = h1 xor k1
                    }
                    1 -> {
                        k1 = k1 xor (bytes[i].toInt() and 0xFF)
                        k1 *= scrambleConstant1
                        k1 = k1.rotateLeft(15)
                        k1 *= scrambleConstant2
                        h1 = h1 xor k1
                    }
                }

                // Finalization folds in the input length, then spreads bits with shifts and
                // multiplies so that small input changes affect all 32 bits; an empty input still
                // gets a seed-dependent result.
                h1 = h1 xor bytes.size
                h1 = h1 xor (h1 ushr 16)
                h1 *= -0x7A143595
                h1 = h1 xor (h1 ushr 13)
                h1 *= -0x3D4D51CB
                h1 = h1 xor (h1 ushr 16)
                return h1
            }

            // The seed is the sum of the js and bundle versions
            val hashBytes = murmurHash(
                phoneID.toByteArray(),
                jsVersion.toString().toInt() + bundleVersion.toString().toInt(),
            )

            // Convert hash to a number between 0 and 99
            val rolloutPercentage = Math.abs(hashBytes % 100)

            // Round it up to the next multiple of 10, at least 10
            val firstDigit = rolloutPercentage / 10
            // rolloutPercentage is between 0 and 99, because Kotlin's % keeps the dividend's sign
            // and abs removes it; for example, a hash of -1234 gives -34 and then 34.
            val remainder = rolloutPercentage % 10

            // Worked values: 37 gives firstDigit 3 and remainder 7, so 40; 40 stays 40; 5 and 0
            // both give 10; the largest input, 99, gives 100.
            return when {
                firstDigit > 0 && remainder == 0 -> firstDigit * 10
                firstDigit > 0 -> (firstDigit + 1) * 10
                else -> 10
            }.coerceAtMost(100) // Ensure it's not more than 100
        }




        /**
         * Builds the check_update GET URL with appId, the two versions, the rollout bucket and the
         * two internal-user flags, appended in that order. Each value is appended in its default
         * string form, and iu and iss go out as the "iu" and "is" parameters.
         */
        fun buildCheckUpdateUrl(js_version: Int, bundle_version: Int, percent: Int): String {
            val appId = Phoenix.appId
            val iu = Phoenix.isInternalUser()
            val iss = Phoenix.isInternalStagingUser()

            return buildString {
                append("https://api-gateway.example/Prod")
                append("/api/v1/check_update?appId=")
                append(appId)
                append("&jsVersion=")
                append(js_version)
                append("&bundleVersion=")
                append(bundle_version)
                append("&bucket=")
                append(percent)
                append("&iu=")
                append(iu)
                append("&is=")
                append(iss)
            }
        }

        /**
         * Lazily loads and memoizes the active manifest. A stored string that is not valid JSON
         * makes the JSONObject constructor throw before manifestLoaded is set, so the next call
         * tries again.
         */
        fun getCachedManifestData(): JSONObject? {
            if (!manifestLoaded) {
                val cachedData =
                    PhoenixSharedPreference.getSharedPreference(Phoenix.context)
                        .getString("cache_manifest_data", null)
                cachedManifestData = cachedData?.let { JSONObject(cachedData) }
                manifestLoaded = true
            }
            return cachedManifestData
        }

        /**
         * Logs a SHARED_DEFAULT_BUNDLE event whose only parameter is the given reason.
         */
        fun reportSharedDefaultBundle(reason: String) {
            val errorObject = JSONObject()
            putPairs(
                errorObject,
                "reason" to reason,
            )
            PhoenixAnalyticsLogger.logEvent(
                "SHARED_DEFAULT_BUNDLE",
                errorObject,
            )
        }

        /**
         * Reads manifest.json from the APK assets; a missing asset or a read error returns null.
         * Content that is not valid JSON raises JSONException, which is not an IOException and so
         * reaches the caller.
         */
        fun readAssetManifest(): JSONObject? {
            return try {
                val inputStream = Phoenix.context.assets.open("manifest.json")
                val content = FileUtil.readTextFromStream(inputStream)
                JSONObject(content.toString())
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * Saves a manifest entry for one bundle version under the preference key given by source
         * and returns whether the save went through. Callers use "cache_manifest_data" for the
         * promoted, ready bundle and "cache_temp_manifest_data" for an update still in progress or
         * one that failed.
         */
        fun updateCacheData(
            bundleUrl: String?,
            jsVersion: Int,
            hash: String,
            bundleVersion: Int,
            status: BundleStates,
            source: String,
        ): Boolean {
            // Without an app version, nothing is saved or logged; each stored entry records the
            // app version that wrote it.
            val appVersion = getAppVersionName() ?: return false

            val errorObject = JSONObject()
            putPairs(
                errorObject,
                "app_version" to appVersion,
                "js_version" to jsVersion,
                "bundle_version" to bundleVersion,
                "js_bundle_version" to "$jsVersion-$bundleVersion",
            )
            return try {
                val data = JSONObject()
                putPairs(
                    data,
                    "appVersion" to appVersion,
                    "jsVersion" to jsVersion,
                    "hash" to hash,
                    "bundleVersion" to bundleVersion,
                )
                // bundleUrl is left out when null, so entries saved on promotion carry no download
                // URL.
                bundleUrl?.let {
                    putPairs(data, "bundleUrl" to bundleUrl)
                }
                putPairs(
                    data,
                    "status" to status,
                )
                putPairs(errorObject, "status" to status)
                putPairs(errorObject, "update_status" to "success")
                // An exception from the save or from the success event lands in the catch, which
                // reports update_status "failed" and returns false.
                PhoenixSharedPreference.save(
                    source,
                    data,
                )
                PhoenixAnalyticsLogger.logEvent(
                    "UPDATE_CACHE_DATA",
                    errorObject,
                )
                true
            } catch (
                e: Exception,
            ) {
                putPairs(errorObject, "update_status" to "failed")
                putPairs(errorObject, "status" to status)
                PhoenixAnalyticsLogger.logEvent(
                    "UPDATE_CACHE_DATA",
                    errorObject,
                )
                PhoenixLogger.log("failed to update user data with exception " + e)
                false
            }
        }

        /**
         * Removes the entire versioned directory of the given version and reports the outcome as
         * DELETE_BUNDLE_STATUS. A null status is dropped from the event, because org.json removes
         * keys put with null. Returns false only if the delete threw.
         */
        fun deleteCurrentBundle(
            js_version: Int,
            bundle_version: Int,
            status: BundleStates?,
            reason: String,
            cacheManifestAppVersion: String,
        ): Boolean {
            var errorObject = JSONObject()
            putPairs(
                errorObject,
                "app_version" to cacheManifestAppVersion,
                "js_version" to js_version,
                "bundle_version" to bundle_version,
                "status" to status,
                "reason" to reason,
                "js_bundle_version" to "$js_version-$bundle_version",
            )
            return try {
                // delete_status is set to true before the delete runs and replaced with false in
                // the catch, so the logged value matches the outcome.
                putPairs(errorObject, "delete_status" to true)
                deleteBundleDirectory(js_version, bundle_version, null)
                PhoenixAnalyticsLogger.logEvent(
                    "DELETE_BUNDLE_STATUS",
                    errorObject,
                )
                PhoenixLogger.log("Deleting current bundle success for jsVersion-> " + js_version + " bundleVersion -> " + bundle_version + " appVersion " + cacheManifestAppVersion)
                true
            } catch (e: Exception) {
                PhoenixLogger.log("Deleting current bundle failed for jsVersion-> " + js_version + " bundleVersion -> " + bundle_version + " appVersion " + cacheManifestAppVersion + " with exception " + e)
                putPairs(errorObject, "delete_status" to false)
                PhoenixAnalyticsLogger.logEvent(
                    "DELETE_BUNDLE_STATUS",
                    errorObject,
                )
                false
            }

        }

        /**
         * Checks the patched bundle against the expected hash, promotes it, and on most failures
         * falls back to a full download. finalPatchFile is the bspatch output inside the unzip
         * folder.
         */
        fun verifyAndCopyPatch(
            finalPatchFile: String,
            jsVersion: Int,
            hash: String,
            bundleUrl: String,
            bundleversion: Int,
        ) {
            val inputstream = FileInputStream(File(finalPatchFile))
            val md5 = FileUtil.computeMd5(inputstream)
            var errorObject = JSONObject()
            putPairs(
                errorObject,
                "js_version" to jsVersion,
                "bundle_version" to bundleversion,
                "md5" to md5,
                "hash" to hash,
                "js_bundle_version" to "$jsVersion-$bundleversion",
            )
            PhoenixLogger.log("md5 for patch is " + md5 + " and for the bundle is $hash")
            // The first check is on the patch output itself; a mismatch goes to the last else,
            // which marks PATCH_FAILED and re-downloads the full bundle.
            if (md5 == hash) {
                putPairs(errorObject, "status" to "md5_matched")
                PhoenixAnalyticsLogger.logEvent(
                    "PATCH_MD5_STATUS",
                    errorObject,
                )

                // Copies the whole unzip staging folder into the version's own directory, where
                // the final index.android.bundle is then expected.
                val success = FileUtil.copyDirectory(
                    File(FileUtil.getVersionedPath(jsVersion, bundleversion, "unzip")),
                    File("${FileUtil.getVersionedDir(jsVersion, bundleversion)}"),
                )
                if (success) {
                    putPairs(errorObject, "is_copied" to true)
                    PhoenixAnalyticsLogger.logEvent(
                        "PATCH_COPY_STATUS",
                        errorObject,
                    )
                    val sourceFilePath =
                        FileUtil.getVersionedPath(
                            jsVersion,
                            bundleversion,
                            "index.android.bundle",
                        )
                    // A second check on the copied file catches a copy whose content differs from
                    // the verified output; a mismatch and a missing file both trigger the same
                    // fallback as a bad patch.
                    if (FileUtil.fileExists(sourceFilePath)) {
                        val sourcePathFileInputStream =
                            FileInputStream(File(sourceFilePath))
                        val md5 = FileUtil.computeMd5(sourcePathFileInputStream)
                        if (md5 == hash) {
                            putPairs(errorObject, "status" to "md5_matched")
                            PhoenixAnalyticsLogger.logEvent(
                                "FINAL_PATCH_MD5_STATUS",
                                errorObject,
                            )
                            // The previous active manifest is read before updateCacheData replaces
                            // the stored entry, so its version is known for pruning.
                            val oldCacheManifest =
                                parseCacheManifest(getCachedManifestData())
                            // Only a successful save under "cache_manifest_data" leads to cleanup;
                            // if the save fails, the new files stay in place and the temporary
                            // manifest is not cleared.
                            if (updateCacheData(
                                    null,
                                    jsVersion,
                                    hash,
                                    bundleversion,
                                    BundleStates.READY_TO_INSTALL,
                                    "cache_manifest_data",
                                )
                            ) {
                                // Keeps the previous and new version directories and removes all
                                // others; with no earlier manifest, nothing is pruned.
                                oldCacheManifest?.let {
                                    deleteOldBundles(
                                        it.jsVersion,
                                        it.bundleVersion,
                                        jsVersion,
                                        bundleversion,
                                    )
                                }
                                deletePatchDirectories(jsVersion, bundleversion)
                                // Clearing the temporary manifest marks that no update is pending
                                // anymore.
                                PhoenixSharedPreference.save(
                                    "cache_temp_manifest_data",
                                    null,
                                )

                            }
                        } else {
                            putPairs(errorObject, "status" to "md5_not_matched")
                            PhoenixAnalyticsLogger.logEvent(
                                "FINAL_PATCH_MD5_STATUS",
                                errorObject,
                            )
                            // Records the failure with its URL under the temporary key, then wipes
                            // the version directory before starting a full download of the same
                            // version.
                            updateCacheData(
                                bundleUrl,
                                jsVersion,
                                hash,
                                bundleversion,
                                BundleStates.PATCH_FAILED,
                                "cache_temp_manifest_data",
                            )
                            deleteBundleDirectory(jsVersion, bundleversion, null)
                            PhoenixUpdateManager.downloadBundle(bundleUrl, hash, jsVersion, bundleversion)
                        }
                    } else {
                        PhoenixAnalyticsLogger.logEventWithoutParams("PATCH_FILE_NOT_FOUND")
                        updateCacheData(
                            bundleUrl,
                            jsVersion,
                            hash,
                            bundleversion,
                            BundleStates.PATCH_FAILED,
                            "cache_temp_manifest_data",
                        )
                        deleteBundleDirectory(jsVersion, bundleversion, null)
                        PhoenixUpdateManager.downloadBundle(bundleUrl, hash, jsVersion, bundleversion)
                    }
                } else {
                    // A failed copy only removes the version directory and reports is_copied
                    // false; unlike the MD5 failures, it neither records PATCH_FAILED nor starts a
                    // download.
                    deleteBundleDirectory(jsVersion, bundleversion, null)
                    putPairs(errorObject, "is_copied" to false)
                    PhoenixAnalyticsLogger.logEvent(
                        "PATCH_COPY_STATUS",
                        errorObject,
                    )
                }
            } else {
                putPairs(errorObject, "status" to "md5_not_matched")
                PhoenixAnalyticsLogger.logEvent(
                    "PATCH_MD5_STATUS",
                    errorObject,
                )
                updateCacheData(
                    bundleUrl,
                    jsVersion,
                    hash,
                    bundleversion,
                    BundleStates.PATCH_FAILED,
                    "cache_temp_manifest_data",
                )
                deleteBundleDirectory(jsVersion, bundleversion, null)
                PhoenixUpdateManager.downloadBundle(bundleUrl, hash, jsVersion, bundleversion)
            }
        }


        /**
         * Runs the same verify, copy and promote sequence for a fully downloaded bundle, where
         * unzipBundleFile is the extracted bundle inside the unzip folder. Its failures save no
         * state and start no retry.
         */
        fun verifyAndCopyBundle(
            unzipBundleFile: File,
            js_version: Int,
            hash: String,
            bundle_version: Int,
        ) {
            val inputstream = FileInputStream(unzipBundleFile)
            val md5 = FileUtil.computeMd5(inputstream)
            var errorObject = JSONObject()
            putPairs(
                errorObject,
                "js_version" to js_version,
                "bundle_version" to bundle_version,
                "md5" to md5,
                "hash" to hash,
            )
            // The extracted file must match the expected hash before the unzip folder is copied
            // into the version directory.
            if (md5 == hash) {
                putPairs(errorObject, "status" to "md5_matched")
                PhoenixAnalyticsLogger.logEvent(
                    "BUNDLE_MD5_STATUS",
                    errorObject,
                )
                val unzipPath = FileUtil.getVersionedPath(js_version, bundle_version, "unzip")
                val success = FileUtil.copyDirectory(
                    File(unzipPath),
                    File("${FileUtil.getVersionedDir(js_version, bundle_version)}"),
                )
                if (success) {
                    putPairs(errorObject, "is_copied" to true)
                    PhoenixAnalyticsLogger.logEvent(
                        "BUNDLE_COPY_STATUS",
                        errorObject,
                    )
                    val sourceFilePath =
                        FileUtil.getVersionedPath(
                            js_version,
                            bundle_version,
                            "index.android.bundle",
                        )
                    if (FileUtil.fileExists(sourceFilePath)) {
                        val sourcePathFileInputStream =
                            FileInputStream(File(sourceFilePath))
                        val md5 = FileUtil.computeMd5(sourcePathFileInputStream)
                        if (md5 == hash) {
                            putPairs(errorObject, "status" to "md5_matched")
                            PhoenixAnalyticsLogger.logEvent(
                                "FINAL_BUNDLE_MD5_STATUS",
                                errorObject,
                            )
                            // Read before the new entry is saved, as in verifyAndCopyPatch, so the
                            // previous version is known for pruning.
                            val oldCacheManifest =
                                parseCacheManifest(getCachedManifestData())
                            if (updateCacheData(
                                    null,
                                    js_version,
                                    hash,
                                    bundle_version,
                                    BundleStates.READY_TO_INSTALL,
                                    "cache_manifest_data",
                                )
                            ) {
                                oldCacheManifest?.let {
                                    deleteOldBundles(
                                        it.jsVersion,
                                        it.bundleVersion,
                                        js_version,
                                        bundle_version,
                                    )
                                }
                                // Only the unzip staging folder is removed here, because this path
                                // never creates a temp base file.
                                deleteBundleDirectories(js_version, bundle_version)
                                PhoenixSharedPreference.save(
                                    "cache_temp_manifest_data",
                                    null,
                                )
                            }
                        } else {
                            putPairs(errorObject, "status" to "md5_not_matched")
                            PhoenixAnalyticsLogger.logEvent(
                                "FINAL_BUNDLE_MD5_STATUS",
                                errorObject,
                            )
                            // A final-file mismatch wipes the whole version directory, and the
                            // update is not retried from here.
                            deleteBundleDirectory(js_version, bundle_version, null)
                        }
                    } else {
                        PhoenixAnalyticsLogger.logEventWithoutParams(
                            "BUNDLE_FILE_NOT_FOUND",
                        )
                        deleteBundleDirectory(js_version, bundle_version, null)
                    }
                } else {
                    // A failed copy leaves the version directory in place and only reports
                    // is_copied false.
                    putPairs(
                        errorObject, "is_copied" to false,
                    )
                    PhoenixAnalyticsLogger.logEvent(
                        "BUNDLE_COPY_STATUS",
                        errorObject,
                    )
                }
            } else {
                putPairs(errorObject, "status" to "md5_not_matched")
                PhoenixAnalyticsLogger.logEvent(
                    "BUNDLE_MD5_STATUS",
                    errorObject,
                )
                deleteBundleDirectory(js_version, bundle_version, null)
            }
        }


        /**
         * Entry point for a patch update: builds the new bundle from an existing one plus a binary
         * patch, then hands off to verifyAndCopyPatch or falls back to a full download.
         * currentactivebundle selects the base bundle version, while bundleversion is the target.
         */
        internal fun applyBundlePatch(
            unzipPatchFilePath: String,
            js_version: Int,
            statusParam: BundleStates,
            hash: String,
            bundleUrl: String,
            bundleversion: Int,
            currentactivebundle: Int,
        ) {
            try {
                val startcopytimestamp = System.currentTimeMillis()
                // Must run before bspatch, which reads its base from temp/index.android.bundle of
                // the target version.
                val copyfrom =
                    copyBundleToTemp(
                        js_version,
                        bundleversion,
                        currentactivebundle,
                    )
                // Holds the elapsed copy time in milliseconds, logged as
                // bundle_into_temp_copy_duration.
                val endcopytimestamp = System.currentTimeMillis() - startcopytimestamp
                val oldBundlePath =
                    FileUtil.getVersionedPath(
                        js_version,
                        bundleversion,
                        "temp/index.android.bundle",
                    )
                // The patched output goes to unzip/index.android.bundle, which verifyAndCopyPatch
                // later checks and copies up into the version directory.
                val newBundlePath =
                    FileUtil.resolvePath(
                        FileUtil.getVersionedPath(
                            js_version,
                            bundleversion,
                            "unzip",
                        ),
                        "index.android.bundle",
                    )
                val startpatchtimestamp: Long = System.currentTimeMillis()
                var result: Int
                try {
                    // Passes the temp base path, the output path and the extracted patch path, in
                    // that order.
                    result = BSPatchUtil.bspatch(oldBundlePath, newBundlePath, unzipPatchFilePath)
                } catch (e: UnsatisfiedLinkError) {
                    PhoenixLogger.log("Failed to load native library for bspatch: ${e.message}")

                    val errorObject = JSONObject()
                    putPairs(
                        errorObject,
                        "js_version" to js_version,
                        "bundle_version" to bundleversion,
                        "error" to "native_library_load_failed",
                        "error_message" to e.message,
                        "js_bundle_version" to "$js_version-$bundleversion",
                    )
                    PhoenixAnalyticsLogger.logEvent("PATCH_APPLICATION_STATUS", errorObject)
                    result = -1
                } catch (e: NoClassDefFoundError) {
                    PhoenixLogger.log("Failed to load BSPatch class: ${e.message}")

                    val errorObject = JSONObject()
                    putPairs(
                        errorObject,
                        "js_version" to js_version,
                        "bundle_version" to bundleversion,
                        "error" to "class_load_failed",
                        "error_message" to e.message,
                        "js_bundle_version" to "$js_version-$bundleversion",
                    )
                    PhoenixAnalyticsLogger.logEvent("PATCH_APPLICATION_STATUS", errorObject)
                    result = -1
                } catch (
                    e: Exception,
                ) {
                    PhoenixLogger.log("Failed to load BSPatch class: ${e.message}")

                    val errorObject = JSONObject()
                    putPairs(
                        errorObject,
                        "js_version" to js_version,
                        "bundle_version" to bundleversion,
                        "error" to "exception",
                        "error_message" to e.message,
                        "js_bundle_version" to "$js_version-$bundleversion",
                    )
                    PhoenixAnalyticsLogger.logEvent("PATCH_APPLICATION_STATUS", errorObject)
                    result = -1
                }
                // Elapsed patch time in milliseconds, logged as patch_apply_duration.
                val endpatchtimestamp: Long = System.currentTimeMillis() - startpatchtimestamp
                PhoenixLogger.log("Result is " + result)
                val errorObject = JSONObject()
                // statusParam stays in the event only until the outcome status below replaces the
                // "status" key.
                putPairs(
                    errorObject,
                    "js_version" to js_version,
                    "bundle_version" to bundleversion,
                    "bundle_into_temp_copy_duration" to endcopytimestamp,
                    "copy_from_source_into_temp" to copyfrom,
                    "patch_apply_duration" to endpatchtimestamp,
                    "status" to statusParam,
                    "js_bundle_version" to "$js_version-$bundleversion",
                )
                // Only -1 counts as failure, so any other return value from bspatch is treated as
                // an applied patch.
                if (result != -1) {
                    val localstatus = BundleStates.PATCH_APPLIED
                    putPairs(
                        errorObject,
                        "status" to localstatus,
                    )
                    PhoenixAnalyticsLogger.logEvent(
                        "PATCH_APPLICATION_STATUS",
                        errorObject,
                    )
                    // Records PATCH_APPLIED under the temporary key before verification, which may
                    // later overwrite it with PATCH_FAILED or clear it on promotion.
                    updateCacheData(
                        bundleUrl,
                        js_version,
                        hash,
                        bundleversion,
                        localstatus,
                        "cache_temp_manifest_data",
                    )
                    verifyAndCopyPatch(
                        newBundlePath,
                        js_version,
                        hash,
                        bundleUrl,
                        bundleversion,
                    )
                } else {
                    val localstatus = BundleStates.PATCH_FAILED
                    putPairs(
                        errorObject,
                        "status" to localstatus,
                    )
                    PhoenixAnalyticsLogger.logEvent(
                        "PATCH_APPLICATION_STATUS",
                        errorObject,
                    )
                    updateCacheData(
                        bundleUrl,
                        js_version,
                        hash,
                        bundleversion,
                        localstatus,
                        "cache_temp_manifest_data",
                    )
                    // Removes the whole target directory, including temp and unzip, before
                    // starting a full download of the same version.
                    deleteBundleDirectory(js_version, bundleversion, null)
                    PhoenixUpdateManager.downloadBundle(bundleUrl, hash, js_version, bundleversion)
                }
            } catch (
                e: Exception,
            ) {
                // Any other failure while patching is ignored
            }
        }

        
    }
}
