/*
 * Drives over-the-air JavaScript bundle updates. checkForUpdate reads the temporary and persisted
 * cache manifests from shared preferences, resumes or clears any half-finished install, resets to
 * the asset manifest when the app version changed, and then calls the check-update endpoint.
 * handleUpdateResponse turns the reply into a roll back, a cleanup of old bundles or a call to
 * handleDownload. handleDownload prefers a patch when the bundle URL, patch URL and hash are all
 * present, and otherwise fetches the full bundle. Both download paths unzip into a per-version
 * unzip directory, record progress in cache_temp_manifest_data and pass the extracted file to
 * PhoenixUtils. Every request uses a blocking execute(); request failures are caught and reported
 * as analytics events instead of propagating.
 */
package com.miterix

import com.facebook.react.bridge.Promise
import java.io.File
import okhttp3.Response
import org.json.JSONObject

internal class PhoenixUpdateManager {
  /**
   * All members live in the companion object, so callers use them without an instance.
   */
  companion object {
    /** Downloads a full bundle from server */
    fun downloadBundle(
            url: String,
            hash: String,
            jsVersion: Int?,
            bundleVersion: Int?
    ) {
      val downloadBundleClient = PhoenixClientBuilder.buildClient()
      val downloadBundleRequest = PhoenixRequestBuilder.buildRequest(url)
      // params collects the analytics fields for this one download; later steps append duration,
      // reason or status to the same object before each event.
      val params = JSONObject()
      PhoenixUtils.putPairs(
              params,
              "js_version" to jsVersion,
              "bundle_version" to bundleVersion,
              "js_bundle_version" to "$jsVersion-$bundleVersion"
      )
      // The measured duration covers only the request and response headers, because it is taken
      // before handleBundleResponse streams the body.
      val downloadTimeStart = System.currentTimeMillis()
      try {
        val bundleResponse = downloadBundleClient.newCall(downloadBundleRequest).execute()
        // use closes the response and its body stream once handleBundleResponse returns, so
        // unzipping must finish inside this block.
        bundleResponse.use { response ->
          val downloadTimeEnd = System.currentTimeMillis()
          val downloadTime = downloadTimeEnd - downloadTimeStart
          PhoenixUtils.putPairs(params, "duration" to downloadTime)
          handleBundleResponse(response, params, jsVersion, hash, bundleVersion)
        }
      } catch (e: Exception) {
        // Any exception from the call, or one thrown while handleBundleResponse unzips and copies,
        // lands here and is reported as api_request_failed.
        PhoenixUtils.putPairs(params, "reason" to "api_request_failed")
        PhoenixAnalyticsLogger.logEvent("DOWNLOAD_BUNDLE_FROM_SERVER_FAILED", params)
      }
    }

    /** Decides between patch download or full bundle download */
    fun handleDownload(
            patchModel: PhoenixAppUpdateModel,
            currentJsVersion: Int,
            currentBundleVersion: Int,
            params: JSONObject
    ) {
      // Both download paths keep the caller's currentJsVersion and take only bundleVersion from
      // the server reply.
      val newBundleVersion = patchModel.updateData.bundleVersion
      val hash = patchModel.updateData.hash
      val patchUrl = patchModel.updateData.patchUrl
      val bundleUrl = patchModel.updateData.bundleUrl

      // The branch is chosen as follows. If patchUrl, bundleUrl and hash are all set, the patch is
      // downloaded. If patchUrl is null but bundleUrl and hash are set, the full bundle is
      // downloaded. If hash or bundleUrl is missing, only a url_not_found event is logged. The
      // patch path still needs bundleUrl because it is stored in the temp manifest and passed on
      // to applyBundlePatch.
      if (bundleUrl != null && patchUrl != null && hash != null) {
        // The incoming params only receive the chosen status for DOWNLOADING_START; the download
        // itself reports through the fresh paramsPatch.
        PhoenixUtils.putPairs(params, "status" to "download_patch")
        PhoenixAnalyticsLogger.logEvent("DOWNLOADING_START", params)

        val downloadPatchClient = PhoenixClientBuilder.buildClient()
        val downloadPatchRequest = PhoenixRequestBuilder.buildRequest(patchUrl)
        val paramsPatch = JSONObject()
        PhoenixUtils.putPairs(
                paramsPatch,
                "js_version" to currentJsVersion,
                "bundle_version" to newBundleVersion,
                "js_bundle_version" to "$currentJsVersion-$newBundleVersion"
        )

        val downloadTimeStart = System.currentTimeMillis()

        try {
          val patchResponse = downloadPatchClient.newCall(downloadPatchRequest).execute()
          patchResponse.use { response ->
            val downloadTimeEnd = System.currentTimeMillis()
            val downloadTime = downloadTimeEnd - downloadTimeStart
            PhoenixUtils.putPairs(paramsPatch, "duration" to downloadTime)

            // currentBundleVersion becomes handlePatchResponse's oldBundleVersion, which is the
            // last argument it forwards to applyBundlePatch.
            handlePatchResponse(
                    response,
                    paramsPatch,
                    hash,
                    currentJsVersion,
                    newBundleVersion as Int,
                    bundleUrl,
                    currentBundleVersion
            )
          }
        } catch (e: Exception) {
          // This also catches exceptions thrown while unzipping or patching inside
          // handlePatchResponse, all under the same api_request_failed reason.
          PhoenixUtils.putPairs(paramsPatch, "reason" to "api_request_failed")
          PhoenixAnalyticsLogger.logEvent("DOWNLOAD_PATCH_FROM_SERVER_FAILED", paramsPatch)
        }
      } else if (bundleUrl != null && hash != null) {
        PhoenixUtils.putPairs(params, "status" to "download_bundle")
        PhoenixAnalyticsLogger.logEvent("DOWNLOADING_START", params)
        // downloadBundle builds its own params, so the fields already in params do not appear in
        // its events.
        downloadBundle(bundleUrl, hash, currentJsVersion, newBundleVersion)
      } else {
        PhoenixUtils.putPairs(params, "status" to "url_not_found")
        PhoenixAnalyticsLogger.logEvent("DOWNLOADING_START", params)
      }
    }

    /** Downloads bundle for Promise API variant */
    fun downloadBundleForPromise(
            bundleUrl: String,
            hash: String,
            version: Int,
            bundleVersion: Int,
            jsVersion: Int?,
            promise: Promise
    ) {
      // The arguments are wrapped in the same model type the update endpoint returns, so
      // handleDownload can be reused unchanged.
      val patchModel =
              PhoenixAppUpdateModel(
                      UpdateData(
                              bundleUrl = bundleUrl,
                              hash = hash,
                              jsVersion = version,
                              bundleVersion = bundleVersion
                      )
              )
      // The elvis defaults only matter if UpdateData's properties are nullable; each value here
      // was just set from a non-null argument.
      val params = JSONObject()
      params.put("bundleUrl", patchModel.updateData.bundleUrl ?: "")
      params.put("hash", patchModel.updateData.hash ?: "")
      params.put("bundleVersion", patchModel.updateData.bundleVersion ?: 0)
      params.put("jsVersion", patchModel.updateData.jsVersion ?: 0)

      // This local version shadows the parameter of the same name and holds the same value, read
      // back from the model.
      val version = patchModel.updateData.jsVersion
      // A null jsVersion rejects the promise without making any request.
      if (version != null && jsVersion != null) {
        // handleDownload runs on the caller's thread, so the promise settles only after the whole
        // download and copy attempt has finished.
        handleDownload(patchModel, version, jsVersion, params)
        // Download failures are logged inside handleDownload and never thrown, so the outcome is
        // read from the verified bundle that a successful download leaves in place.
        if (FileUtil.fileExists(FileUtil.getVersionedPath(version, bundleVersion, "index.android.bundle"))) {
          promise.resolve("Bundle downloaded successfully")
        } else {
          promise.reject("PHOENIX_ERROR", "Failed to download bundle")
        }
      } else {
        promise.reject("PHOENIX_ERROR", "Failed to download bundle")
      }
    }

    /** Clears stale manifest from different app versions */
    fun clearStaleManifest(appVersion: String, manifest: CacheManifest) {
      // Only a manifest written under a different app version is cleared; a matching version
      // returns without any effect.
      val manifestAppVersion = manifest.appVersion
      if (manifestAppVersion != appVersion) {
        val manifestStatus = manifest.status
        val manifestJsVersion = manifest.jsVersion
        val manifestBundleVersion = manifest.bundleVersion

        val data = JSONObject()
        PhoenixUtils.putPairs(
                data,
                "app_version" to manifestAppVersion,
                "status" to manifestStatus,
                "bundle_version" to manifestBundleVersion,
                "js_version" to manifestJsVersion,
                "js_bundle_version" to "$manifestJsVersion-$manifestBundleVersion"
        )

        try {
          // delete_status is set to true before the delete so that the success event carries it;
          // the catch overwrites it with false.
          PhoenixUtils.putPairs(data, "delete_status" to true)
          PhoenixUtils.deleteBundleDirectory(manifestJsVersion, manifestBundleVersion, "unzip")
          PhoenixAnalyticsLogger.logEvent("DELETE_UNZIP_OPERATION_STATUS", data)
          PhoenixLogger.log("Deleting unzip directories success for jsVersion -> $manifestJsVersion bundleVersion -> $manifestBundleVersion")
        } catch (e: Exception) {
          PhoenixLogger.log("Deleting unzip directories failed for jsVersion -> $manifestJsVersion bundleVersion -> $manifestBundleVersion")
          PhoenixUtils.putPairs(data, "delete_status" to false)
          PhoenixAnalyticsLogger.logEvent("DELETE_UNZIP_OPERATION_STATUS", data)
        }
        // The temp manifest is cleared whether or not the delete threw, so the next checkForUpdate
        // no longer tries to resume it.
        PhoenixSharedPreference.save("cache_temp_manifest_data", null)
      }
    }

    /** Logs when update is already in progress */
    fun logUpdateAlreadyInProgress(manifest: CacheManifest) {
      // Reports the temp manifest that checkForUpdate has just resumed, so the event shows which
      // versions and status were in flight.
      val params = JSONObject()
      PhoenixUtils.putPairs(
              params,
              "app_version" to manifest.appVersion,
              "status" to manifest.status,
              "js_version" to manifest.jsVersion,
              "bundle_version" to manifest.bundleVersion,
              "js_bundle_version" to "${manifest.jsVersion}-${manifest.bundleVersion}"
      )
      PhoenixAnalyticsLogger.logEvent("ALREADY_UPDATE_IN_PROGRESS_EXIST", params)
    }

    /** Handles bundle download response */
    fun handleBundleResponse(
            response: Response,
            params: JSONObject,
            version: Int?,
            hash: String,
            bundleVersion: Int?
    ) {
      // A non-2xx response stops here with its HTTP message, before any file is written.
      if (!response.isSuccessful) {
        val message = response.message
        PhoenixUtils.putPairs(params, "reason" to "response_not_success", "message" to message)
        PhoenixAnalyticsLogger.logEvent("DOWNLOAD_BUNDLE_FROM_SERVER_FAILED", params)
        PhoenixLogger.log("Failed to download bundle file$message")
        return
      }

      val body = response.body
      if (body == null) {
        PhoenixUtils.putPairs(params, "reason" to "body_empty")
        PhoenixAnalyticsLogger.logEvent("DOWNLOAD_BUNDLE_FROM_SERVER_FAILED", params)
        return
      }
      PhoenixAnalyticsLogger.logEvent("DOWNLOAD_BUNDLE_REQUEST_SUCCESS", params)

      // If version or bundleVersion is null, the !! or the cast throws here, and downloadBundle's
      // catch reports it as api_request_failed.
      val unzippedPath = FileUtil.getVersionedPath(version!!, bundleVersion as Int, "unzip")
      val unzippedDir = FileUtil.prepareFile(unzippedPath)

      // The body is streamed straight into the unzip directory; the Boolean from unzipTo selects
      // BUNDLE_UNZIPPED or BUNDLE_UNZIPPED_FAILED.
      if (FileUtil.unzipTo(unzippedDir, body.byteStream())) {
        val status = BundleStates.BUNDLE_UNZIPPED
        PhoenixUtils.putPairs(params, "status" to status)
        PhoenixAnalyticsLogger.logEvent("UNZIPPED_BUNDLE_STATUS", params)

        // BUNDLE_UNZIPPED is recorded in cache_temp_manifest_data before verification, so
        // resumePendingInstall can finish the copy if the process stops after this point. The null
        // first argument is the slot that the patch path fills with bundleUrl.
        PhoenixUtils.updateCacheData(
                null,
                version,
                hash,
                bundleVersion,
                status,
                "cache_temp_manifest_data"
        )

        // The archive must yield index.android.bundle directly in the unzip directory. Otherwise
        // only exists=false is logged, and the next checkForUpdate sees BUNDLE_UNZIPPED without
        // the file and deletes the bundle directories.
        val bundlePath = FileUtil.resolvePath(unzippedPath, "index.android.bundle")
        if (FileUtil.fileExists(bundlePath)) {
          PhoenixUtils.putPairs(params, "exists" to true)
          PhoenixAnalyticsLogger.logEvent("DOWNLOAD_BUNDLE_EXISTENCE_STATUS", params)

          // verifyAndCopyBundle receives the expected hash; the handling of a mismatch is decided
          // there.
          PhoenixUtils.verifyAndCopyBundle(File(bundlePath), version, hash, bundleVersion)
        } else {
          PhoenixUtils.putPairs(params, "exists" to false)
          PhoenixAnalyticsLogger.logEvent("DOWNLOAD_BUNDLE_EXISTENCE_STATUS", params)
        }
      } else {
        // When unzipping fails, the temp manifest is not written, so nothing is resumed later.
        val status = BundleStates.BUNDLE_UNZIPPED_FAILED
        PhoenixUtils.putPairs(params, "status" to status)
        PhoenixAnalyticsLogger.logEvent("UNZIPPED_BUNDLE_STATUS", params)
      }
    }

    /** Handles patch download response */
    fun handlePatchResponse(
            response: Response,
            params: JSONObject,
            hash: String,
            jsVersion: Int,
            bundleVersion: Int,
            bundleUrl: String,
            oldBundleVersion: Int
    ) {
      // The checks match handleBundleResponse, but the events use the PATCH names so the two paths
      // can be told apart.
      if (!response.isSuccessful) {
        val message = response.message
        PhoenixUtils.putPairs(params, "reason" to "response_not_success", "message" to message)
        PhoenixAnalyticsLogger.logEvent("DOWNLOAD_PATCH_FROM_SERVER_FAILED", params)
        PhoenixLogger.log("Failed to download patch file$message")
        return
      }

      val body = response.body
      if (body == null) {
        PhoenixUtils.putPairs(params, "reason" to "body_empty")
        PhoenixAnalyticsLogger.logEvent("DOWNLOAD_PATCH_FROM_SERVER_FAILED", params)
        return
      }

      PhoenixAnalyticsLogger.logEvent("DOWNLOAD_PATCH_REQUEST_SUCCESS", params)

      // The patch unzips into the directory keyed by the new bundleVersion. The READY_TO_INSTALL
      // case of resumePendingInstall later looks for index.android.bundle in this same directory.
      val unzippedPath = FileUtil.getVersionedPath(jsVersion, bundleVersion, "unzip")
      val unzippedDir = FileUtil.prepareFile(unzippedPath)

      if (FileUtil.unzipTo(unzippedDir, body.byteStream())) {
        val status = BundleStates.PATCH_UNZIPPED
        PhoenixUtils.putPairs(params, "status" to status)
        PhoenixAnalyticsLogger.logEvent("UNZIPPED_PATCH_STATUS", params)

        // Unlike the full-bundle path, bundleUrl is saved here, so a resumed PATCH_UNZIPPED or
        // READY_TO_INSTALL entry can cast it to String.
        PhoenixUtils.updateCacheData(
                bundleUrl,
                jsVersion,
                hash,
                bundleVersion,
                status,
                "cache_temp_manifest_data"
        )

        // Only a file named index.patch in the unzip directory is used. If it is missing,
        // exists=false is logged and the next resume deletes the patch directories.
        val patchFilePath = FileUtil.resolvePath(unzippedPath, "index.patch")
        if (FileUtil.fileExists(patchFilePath)) {
          PhoenixUtils.putPairs(params, "exists" to true)
          PhoenixAnalyticsLogger.logEvent("DOWNLOAD_PATCH_EXISTENCE_STATUS", params)

          // The status passed along is PATCH_UNZIPPED, the same value just stored in the temp
          // manifest.
          PhoenixUtils.applyBundlePatch(
                  patchFilePath,
                  jsVersion,
                  status,
                  hash,
                  bundleUrl,
                  bundleVersion,
                  oldBundleVersion
          )
        } else {
          PhoenixUtils.putPairs(params, "exists" to false)
          PhoenixAnalyticsLogger.logEvent("DOWNLOAD_PATCH_EXISTENCE_STATUS", params)
        }
      } else {
        val status = BundleStates.PATCH_UNZIPPED_FAILED
        PhoenixUtils.putPairs(params, "status" to status)
        PhoenixAnalyticsLogger.logEvent("UNZIPPED_PATCH_STATUS", params)
      }
    }

    /** Handles update check response */
    fun handleUpdateResponse(
            response: Response,
            version: Int,
            manifest: CacheManifest,
            params: JSONObject
    ) {
      // The manifest supplies bundleVersion. version comes from the caller, which passes the
      // active manifest's jsVersion, so both belong to the same manifest.
      val bundleVersion = manifest.bundleVersion

      if (!response.isSuccessful) {
        val message = response.message
        PhoenixUtils.putPairs(params, "reason" to "response_not_success", "message" to message)
        PhoenixAnalyticsLogger.logEvent("UPDATE_API_FAILED", params)
        PhoenixLogger.log("File download failed$message")
        return
      }

      val body = response.body
      if (body == null) {
        PhoenixUtils.putPairs(params, "reason" to "body_empty")
        PhoenixAnalyticsLogger.logEvent("UPDATE_API_FAILED", params)
        return
      }

      PhoenixAnalyticsLogger.logEvent("GET_UPDATE_REQUEST_SUCCESS", params)

      // string() reads the whole body into memory at once; an OkHttp body cannot be read a second
      // time.
      val responseBody = body.string()
      val patchModel =
              Phoenix.gson.fromJson(responseBody, PhoenixAppUpdateModel::class.java)

      // A roll back flag takes priority over updateAvailable. It only marks the persisted manifest
      // ROLL_BACK, and the next checkForUpdate acts on that state through
      // handleRollBackInProgress.
      val isRollingBack = patchModel?.updateData?.rollBack == true
      if (isRollingBack) {
        PhoenixAnalyticsLogger.logEvent("ROLL_BACK_INITIATED", params)
        val hash = manifest.hash
        // A manifest without a hash makes this cast throw, and the exception reaches the catch in
        // checkForUpdate.
        PhoenixUtils.updateCacheData(
                null,
                version,
                hash as String,
                bundleVersion,
                BundleStates.ROLL_BACK,
                "cache_manifest_data"
        )
        return
      }

      // If the body parsed to null, for example an empty string given to Gson, !! throws here and
      // checkForUpdate's catch reports it.
      val isUpdateAvailable = patchModel!!.updateData.updateAvailable
      PhoenixUtils.putPairs(params, "is_update_available" to isUpdateAvailable)

      // Both branches log UPDATE_STATUS with is_update_available. With no update, deleteOldBundles
      // receives the current jsVersion and bundleVersion twice.
      if (patchModel.updateData?.updateAvailable == true) {
        PhoenixAnalyticsLogger.logEvent("UPDATE_STATUS", params)
        handleDownload(patchModel, version, bundleVersion, params)
      } else {
        PhoenixUtils.deleteOldBundles(version, bundleVersion, version, bundleVersion)
        PhoenixAnalyticsLogger.logEvent("UPDATE_STATUS", params)
      }
    }

    /** Handle roll back in progress scenario */
    fun handleRollBackInProgress(
            appVersion: String?,
            manifestAppVersion: String,
            manifest: CacheManifest
    ) {
      // When the app version matches, only the two log lines run and the ROLL_BACK state stays as
      // it is.
      PhoenixLogger.log("Already a roll back is in progress for app version $appVersion")
      PhoenixAnalyticsLogger.logEventWithoutParams("ROLL_BACK_IN_PROGRESS")

      if (appVersion != manifestAppVersion) {
        val data = JSONObject()
        PhoenixUtils.putPairs(
                data,
                "bundle_version" to manifest.bundleVersion,
                "js_version" to manifest.jsVersion,
                "js_bundle_version" to "${manifest.jsVersion}-${manifest.bundleVersion}",
                "from" to "different_app_version"
        )

        val currentJsVersion = manifest.jsVersion
        val currentBundleVersion = manifest.bundleVersion
        // The persisted manifest is cleared before the delete, so it is already gone even if
        // deleteCurrentBundle throws.
        PhoenixSharedPreference.save("cache_manifest_data", null)
        PhoenixUtils.deleteCurrentBundle(
                currentJsVersion,
                currentBundleVersion,
                manifest.status,
                "roll_back",
                manifest.appVersion
        )
        PhoenixAnalyticsLogger.logEvent("ROLL_BACK_FROM_MANIFEST", data)
      }
    }

    /**
     * Resumes a pending installation from a cached manifest.
     *
     * @return true if the update was resumed/handled, false if fall-through to normal update flow.
     */
    fun resumePendingInstall(manifest: CacheManifest, assetVersion: Int): Boolean {
      // Each of the four known statuses returns true, either after continuing the work or after
      // clearing the temp manifest and deleting leftovers. Any other status returns false and lets
      // checkForUpdate go on to a fresh check.
      val status = manifest.status
      val hash = manifest.hash
      val cachedJsVersion = manifest.jsVersion
      val cachedBundleVersion = manifest.bundleVersion
      val bundleUrl = manifest.bundleUrl

      when (status) {
        BundleStates.BUNDLE_UNZIPPED -> {
          // These bare casts assert that the fields are non-null. A null hash or bundleUrl throws
          // out of checkForUpdate, because this call is outside its try.
          hash as String
          val unzippedPath = FileUtil.getVersionedPath(cachedJsVersion, cachedBundleVersion, "unzip")
          val unzippedBundlePath = FileUtil.resolvePath(unzippedPath, "index.android.bundle")
          if (FileUtil.fileExists(unzippedBundlePath)) {
            PhoenixUtils.verifyAndCopyBundle(
                    File(unzippedBundlePath),
                    cachedJsVersion,
                    hash,
                    cachedBundleVersion
            )
            return true
          } else {
            // The temp manifest is cleared before the delete, so a failing delete cannot send the
            // next check back into this branch.
            PhoenixSharedPreference.save("cache_temp_manifest_data", null)
            PhoenixUtils.deleteBundleDirectories(cachedJsVersion, cachedBundleVersion)
            return true
          }
        }

        // assetVersion fills the oldBundleVersion slot of applyBundlePatch here, whereas the live
        // download passed the caller's current bundleVersion.
        BundleStates.PATCH_UNZIPPED -> {
          hash as String
          bundleUrl as String
          val unzippedPath = FileUtil.getVersionedPath(cachedJsVersion, cachedBundleVersion, "unzip")
          val unzippedPatchPath = FileUtil.resolvePath(unzippedPath, "index.patch")
          if (FileUtil.fileExists(unzippedPatchPath)) {
            PhoenixUtils.applyBundlePatch(
                    unzippedPatchPath,
                    cachedJsVersion,
                    status,
                    hash,
                    bundleUrl,
                    cachedBundleVersion,
                    assetVersion
            )
            return true
          } else {
            PhoenixSharedPreference.save("cache_temp_manifest_data", null)
            PhoenixUtils.deletePatchDirectories(cachedJsVersion, cachedBundleVersion)
            return true
          }
        }

        // At READY_TO_INSTALL only index.android.bundle in the unzip directory is checked and
        // passed to verifyAndCopyPatch; the patch is not applied again here.
        BundleStates.READY_TO_INSTALL -> {
          hash as String
          bundleUrl as String
          val bundlePath =
                  FileUtil.resolvePath(
                          FileUtil.getVersionedPath(cachedJsVersion, cachedBundleVersion, "unzip"),
                          "index.android.bundle"
                  )
          if (FileUtil.fileExists(bundlePath)) {
            PhoenixUtils.verifyAndCopyPatch(
                    bundlePath,
                    cachedJsVersion,
                    hash,
                    bundleUrl,
                    cachedBundleVersion
            )
            return true
          } else {
            PhoenixSharedPreference.save("cache_temp_manifest_data", null)
            PhoenixUtils.deletePatchDirectories(cachedJsVersion, cachedBundleVersion)
            return true
          }
        }

        // A temp manifest in ROLL_BACK starts a fresh full download of the stored bundleUrl and
        // versions, and returns true whatever the download's outcome.
        BundleStates.ROLL_BACK -> {
          hash as String
          bundleUrl as String
          downloadBundle(bundleUrl, hash, cachedJsVersion, cachedBundleVersion)
          return true
        }

        else -> return false
      }
    }

    /** Checks for updates - thread safe */
    @Synchronized
    fun checkForUpdate() {
      // Two manifests are involved. The temp one, cache_temp_manifest_data, tracks an install in
      // progress. The persisted one, or the manifest bundled in assets when none is saved,
      // describes the active bundle.
      val appVersion = PhoenixUtils.getAppVersionName()

      val cacheManifestMap =
              PhoenixSharedPreference.getSharedPreference(Phoenix.context)
                      .getString("cache_temp_manifest_data", null)
      // A stored string that is not valid JSON makes the JSONObject constructor throw here,
      // outside any catch.
      val localManifest =
              PhoenixUtils.parseCacheManifest(cacheManifestMap?.let { JSONObject(it) })

      val cachedManifestData = PhoenixUtils.getCachedManifestData()
      val assetManifest =
              PhoenixUtils.parseCacheManifest(cachedManifestData ?: PhoenixUtils.readAssetManifest())
      // Without any manifest there are no versions to build the request from, so the check ends
      // after one event.
      if (assetManifest == null) {
        PhoenixAnalyticsLogger.logEventWithoutParams("MANIFEST_NOT_FOUND")
        return
      }
      if (appVersion == null) return

      // Resume a pending install, or clear the temp manifest if the app version changed
      localManifest?.let {
        // Example: a temp manifest at PATCH_UNZIPPED under the same app version makes
        // resumePendingInstall return true, so this call skips the network. Under a different app
        // version the temp manifest is cleared and the check continues.
        if (it.appVersion != appVersion) {
          clearStaleManifest(appVersion, it)
        } else {
          val assetBundleVersion = assetManifest.bundleVersion
          if (resumePendingInstall(it, assetBundleVersion)) {
            logUpdateAlreadyInProgress(it)
            return
          }
        }
      }

      var cachedJsVersion = assetManifest.jsVersion
      var cachedBundleVersion = assetManifest.bundleVersion
      val manifestAppVersion = assetManifest.appVersion
      var activeManifest: CacheManifest = assetManifest

      // Handle ROLL_BACK in progress
      if (assetManifest.status == BundleStates.ROLL_BACK) {
        handleRollBackInProgress(appVersion, manifestAppVersion, assetManifest)
        return
      }

      // App version mismatch — reset to asset bundle
      if (appVersion != manifestAppVersion) {
        // On false, the persisted manifest is cleared and the check stops until the next call.
        val rollBackSuccess =
                PhoenixUtils.deleteCurrentBundle(
                        cachedJsVersion!!,
                        cachedBundleVersion,
                        assetManifest.status,
                        "app_version_mismatch",
                        manifestAppVersion
                )
        if (!rollBackSuccess) {
          val resetAsset = null
          PhoenixSharedPreference.save("cache_manifest_data", resetAsset)
          return
        }

        // After a successful reset, the asset manifest replaces the persisted one for this
        // request. If it cannot be parsed, the versions from the old manifest remain in use for
        // the URL.
        val assetManifestData = PhoenixUtils.readAssetManifest()
        val jsonObject = PhoenixUtils.parseCacheManifest(assetManifestData)
        if (jsonObject != null) {
          activeManifest = jsonObject
          cachedJsVersion = jsonObject.jsVersion
          cachedBundleVersion = jsonObject.bundleVersion

          val params = JSONObject()
          PhoenixUtils.putPairs(
                  params,
                  "bundle_version" to cachedBundleVersion,
                  "js_version" to cachedJsVersion,
                  "js_bundle_version" to "$cachedJsVersion-$cachedBundleVersion"
          )
          PhoenixAnalyticsLogger.logEvent("APP_MANIFEST_FOUND", params)
        } else {
          val params = JSONObject()
          PhoenixUtils.putPairs(
                  params,
                  "bundle_version" to cachedBundleVersion,
                  "js_version" to cachedJsVersion,
                  "js_bundle_version" to "$cachedJsVersion-$cachedBundleVersion"
          )
          PhoenixAnalyticsLogger.logEvent("APP_MANIFEST_NOT_FOUND", params)
        }
      }

      // Compute rollout percentage hash
      val hashValue = PhoenixUtils.getRolloutPercentage(cachedJsVersion!!, cachedBundleVersion!!)
      val checkUpdateUrl =
              PhoenixUtils.buildCheckUpdateUrl(cachedJsVersion, cachedBundleVersion, hashValue)

      val checkUpdateClient = PhoenixClientBuilder.buildClient()

      // Build analytics params
      val params = JSONObject()
      PhoenixUtils.putPairs(
              params,
              "device_hash" to hashValue,
              "app_version" to appVersion,
              "bundle_version" to cachedBundleVersion,
              "js_version" to cachedJsVersion,
              "fetch_url" to checkUpdateUrl,
              "js_bundle_version" to "$cachedJsVersion-$cachedBundleVersion"
      )

      val checkUpdateRequest = PhoenixRequestBuilder.buildRequest(checkUpdateUrl)
      val apiCallStartTime = System.currentTimeMillis()

      try {
        val checkUpdateResponse = checkUpdateClient.newCall(checkUpdateRequest).execute()
        checkUpdateResponse.use { response ->
          PhoenixUtils.putPairs(params, "response_code" to response.code.toString())
          val apiCallEndTime = System.currentTimeMillis()
          val apiCallDuration = apiCallEndTime - apiCallStartTime
          PhoenixUtils.putPairs(params, "duration" to apiCallDuration)
          handleUpdateResponse(response, cachedJsVersion, activeManifest, params)
        }
      } catch (e: Exception) {
        PhoenixLogger.log("exception is $e")
        PhoenixUtils.putPairs(
                params,
                "exception" to e.message.toString(),
                "reason" to "api_request_failed"
        )
        PhoenixAnalyticsLogger.logEvent("UPDATE_API_FAILED", params)
      }
    }
  }
}
