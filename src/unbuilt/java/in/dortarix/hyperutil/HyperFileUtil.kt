/*
 * Maps between remote file names (".zip", ".jsa") and local names that carry "_" plus
 * sdkNameAndVersion and use ".jsajs" in place of ".jsa", and reads, copies, deletes and checks
 * files through FileUtilCallback. Reads try internal storage first and then bundled assets, where
 * ".jsa" assets are passed through OTAEncryptionHelper before being returned. Downloaded ".zip"
 * archives go through verifyFileForHyperSDK, which pulls a payload entry and a signature entry out
 * of the archive and checks a DSA signature against a key read from the "remoteAssetPublicKey"
 * asset. Failures are reported to trackerCallback and returned as null or false instead of being
 * thrown.
 */
package `in`.dortarix.hyperutil

import android.os.Build
import android.util.Base64
import dalvik.system.ZipPathValidator
import java.io.BufferedInputStream
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.ObjectInputStream
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.Signature
import java.security.SignatureException
import java.util.zip.ZipInputStream
import org.json.JSONObject

/**
 * sdkNameAndVersion is the suffix that decodeFileName inserts into local names and that
 * stripSdkNameAndVersion removes again.
 */
class HyperFileUtil(
    val sdkNameAndVersion: String,
    val fileUtilCallback: FileUtilCallback,
    val trackerCallback: TrackerCallback
) {

    private val LOG_TAG = "HyperFileUtil"

    /**
     * Holds the local file name and the possibly decrypted bytes that decodeFileContent produces.
     */
    class DecodeFileResponse(
        val fileName: String,
        val content: ByteArray,
    )

    /**
     * A name already ending in ".jsajs" does not end with ".jsa", so applying this twice changes
     * nothing: "a.jsa" becomes "a.jsajs" and stays that way.
     */
    private fun asDecryptedJSA(fileName: String) = replaceExtension(fileName, ".jsa", ".jsajs")

    /**
     * Reverses asDecryptedJSA, for example "a_sdk.jsajs" becomes "a_sdk.jsa".
     */
    private fun asEncryptedJSA(fileName: String) = replaceExtension(fileName, ".jsajs", ".jsa")

    /**
     * With sdkNameAndVersion "sdk", "config.zip" becomes "config.jsa" and then "config_sdk.jsa";
     * callers usually apply asDecryptedJSA on top to get "config_sdk.jsajs".
     */
    private fun decodeFileName(fileName: String): String = appendSdkNameAndVersion(getUnzippedFileName(fileName))

    private fun decryptContent(
        fileName: String,
        content: ByteArray,
    ): ByteArray {
        /**
         * Only names ending in ".jsa" are decrypted; all other content is returned unchanged.
         */
        if (fileName.endsWith(".jsa")) {
            return decryptJsa(content)
        }
        return content
    }

    private fun decryptContentAsStream(
        fileName: String,
        inputStream: InputStream,
    ): InputStream {
        if (fileName.endsWith(".jsa")) {
            // The source stream is read fully and closed here, so the caller gets an in-memory
            // stream over the decrypted bytes.
            inputStream.use {
                return ByteArrayInputStream(decryptJsa(it.readBytes()))
            }
        }
        return inputStream
    }

    /**
     * Both decryptContent paths and decodeFileContent use the same "v1" argument.
     */
    private fun decryptJsa(content: ByteArray) = OTAEncryptionHelper.decryptThenGunzip(content, "v1")

    /**
     * "a.zip" becomes "a.jsa"; names not ending in ".zip" pass through unchanged.
     */
    private fun getUnzippedFileName(fileName: String): String = if (fileName.endsWith(".zip")) fileName.replace(".zip", ".jsa") else fileName

    private fun getZippedFileName(fileName: String): String = if (fileName.endsWith(".jsa")) fileName.replace(".jsa", ".zip") else fileName

    /**
     * Returns null when the asset cannot be opened or decrypted.
     */
    private fun readFileFromAssets(fileName: String): String? = readFileFromAssetsAsStream(fileName).use {
        if (it != null) {
            return String(it.readBytes())
        } else {
            return null
        }
    }

    /**
     * Any failure to open or decrypt is tracked and turned into null, which lets
     * readFileForHyperSDKAsStream return null instead of throwing.
     */
    private fun readFileFromAssetsAsStream(fileName: String): BufferedInputStream? = try {
        BufferedInputStream(decryptContentAsStream(fileName, fileUtilCallback.getAssetFileAsInputStream(fileName)))
    } catch (ex: Exception) {
        trackerCallback.trackException("action", "system", "file_provider_service",
            "Exception trying to read file from assets: $fileName", ex)
        null
    }

    /**
     * Only the suffix is checked, but String.replace swaps every occurrence of from in the name,
     * not just the last one.
     */
    private fun replaceExtension(fileName: String, from: String, to: String): String = if (fileName.endsWith(from)) fileName.replace(from, to) else fileName

    /**
     * Removes "_" plus sdkNameAndVersion wherever it occurs, so "config_sdk.jsa" becomes
     * "config.jsa".
     */
    private fun stripSdkNameAndVersion(filename: String): String {
        var runningString = filename
        try {
            runningString = runningString.replace("_$sdkNameAndVersion", "")
        } catch (ex: Exception) {
            /* ignore error */
        }
        return runningString
    }

    /**
     * Null content gives null, and a name without ".zip" gives the content back unchanged;
     * otherwise the result is the verified payload or null.
     */
    private fun unzipAndVerify(fileContent: ByteArray?, fileName: String, key: ByteArray?): ByteArray? {
        return fileContent?.let {
            if (!fileName.contains(".zip")) {
                return it
            }
            // Both values are filled while scanning entries; a later matching entry overwrites an
            // earlier one.
            var extractedContent: ByteArray? = null
            var signature: ByteArray? = null
            try {
                ByteArrayInputStream(fileContent).use { arrayInputStream ->
                    ZipInputStream(arrayInputStream).use { zipInputStream ->
                        if (Build.VERSION.SDK_INT >= 34) {
                            ZipPathValidator.clearCallback()
                        }
                        try {
                            var zipEntry = zipInputStream.nextEntry
                            while (zipEntry != null) {
                                ByteArrayOutputStream().use { outputStream ->
                                    val byteArray = ByteArray(1024)
                                    var count: Int
                                    // Each entry is read to its end in 1024-byte chunks before its
                                    // name is examined.
                                    while (zipInputStream.read(byteArray).also { count = it } != -1) {
                                        outputStream.write(byteArray, 0, count)
                                    }
                                    zipInputStream.closeEntry()
                                    val entryName = zipEntry?.name ?: ""
                                    // Signature entries hold Base64 text; this test runs first, so
                                    // a name containing both "signature" and ".jsa" counts as the
                                    // signature.
                                    if (entryName.contains("signature")) {
                                        signature = Base64.decode(outputStream.toByteArray(), Base64.NO_WRAP)
                                    } else if (entryName.contains(".jsa") || fileName.contains("certificate") &&
                                        entryName.contains(".zip")
                                    ) {
                                        // Because && binds tighter than ||, the payload is any
                                        // ".jsa" entry, or a ".zip" entry when fileName contains
                                        // "certificate".
                                        extractedContent = outputStream.toByteArray()
                                    }
                                    zipEntry = zipInputStream.nextEntry
                                }
                            }
                            try {
                                // The key bytes must be a Java-serialized PublicKey object;
                                // reading anything else ends in one of the catch blocks below.
                                ObjectInputStream(ByteArrayInputStream(key)).use { keyInputStream ->
                                    val publicKey = keyInputStream.readObject() as PublicKey
                                    val signatureInstance = Signature.getInstance("DSA")
                                    signatureInstance.initVerify(publicKey)
                                    signatureInstance.update(extractedContent)
                                    val verified = signatureInstance.verify(signature)
                                    if (!verified) {
                                        trackerCallback.track("action", "system", "info",
                                            "remote_asset_service", "signature_not_verified", JSONObject().put("signature verification failed for", fileName))
                                        // These returns leave unzipAndVerify itself, because let
                                        // and use are inline functions.
                                        return null
                                    } else {
                                        trackerCallback.track("action", "system", "info",
                                            "remote_asset_service", "signature_verified", JSONObject().put("signature verified for", fileName))
                                        return extractedContent
                                    }
                                }
                            } catch (cnfex: ClassNotFoundException) {
                                // Each caught failure is only tracked; control then falls through
                                // to the final null.
                                trackerCallback.trackAndLogException(LOG_TAG, "action", "system", "remote_asset_service",
                                    "Exception while Reading Public Key", cnfex)
                            } catch (nsaex: NoSuchAlgorithmException) {
                                trackerCallback.trackAndLogException(LOG_TAG, "action", "system", "remote_asset_service",
                                    "DSA Algorithm not found", nsaex)
                            } catch (ikex: InvalidKeyException) {
                                trackerCallback.trackAndLogException(LOG_TAG, "action", "system", "remote_asset_service",
                                    "Key Used was Invalid", ikex)
                            } catch (sex: SignatureException) {
                                trackerCallback.trackAndLogException(LOG_TAG, "action", "system", "remote_asset_service",
                                    "Exception while matching Signature for file", sex)
                            }
                        } catch (ex: Exception) {
                            // Other exceptions from reading entries or from verification also end
                            // here and lead to null.
                            trackerCallback.trackAndLogException(LOG_TAG, "action", "system", "remote_asset_service",
                                "Exception while verifying Signature", ex)
                        }
                    }
                }
            } catch (ioe: IOException) {
                trackerCallback.trackAndLogException(LOG_TAG, "action", "system", "remote_asset_service",
                    "IOException while verifying Signature", ioe)
            }
            // Reached on every path that did not return verified content.
            return null
        }
    }

// Add sdk name and version to the filename
    fun appendSdkNameAndVersion(file: String): String {
        // Only the first dot counts: "a.b.json" becomes "a_sdk.b.json". A leading dot (".env") or
        // a trailing dot ("name.") uses the fallback: ".env_sdk" and "name._sdk".
        val dotIndex = file.indexOf('.')
        return if (dotIndex > 0 && dotIndex < file.length - 1) {
            val name = file.substring(0, dotIndex)
            val ext = file.substring(dotIndex)
            "${name}_$sdkNameAndVersion$ext"
        } else {
            "${file}_$sdkNameAndVersion"
        }
    }

/*
The idea is that this File api is a abstraction/extension over the basic functions provided by the
{@link FileUtilCallback} abstract.
     */
    fun copyFile(
        sourceDir: File,
        destDir: String,
        fileName: String,
    ): Boolean {
        // The same local name is used for the source under sourceDir and for the destination under
        // destDir.
        val decryptedFile = asDecryptedJSA(decodeFileName(fileName))
        val sourceFile = File(sourceDir, decryptedFile)
        val destinationFileDirectory = fileUtilCallback.getFileInInternalStorage("$destDir/${decryptedFile}")
        return fileUtilCallback.copyFile(sourceFile, destinationFileDirectory)
    }

    fun decodeFileContent(
        fileName: String,
        content: ByteArray,
    ): DecodeFileResponse {
        // This tests contains(".jsa") rather than endsWith, so "a.zip" (mapped to "a_sdk.jsa")
        // becomes "a_sdk.jsajs" with decrypted content.
        var decodedFileName = decodeFileName(fileName)
        var decodedContent = content
        if (decodedFileName.contains(".jsa")) {
            decodedFileName = asDecryptedJSA(decodedFileName)
            decodedContent = OTAEncryptionHelper.decryptThenGunzip(content, "v1")
        }
        return DecodeFileResponse(decodedFileName, decodedContent)
    }

    /**
     * Metadata is reset using the remote name in its ".jsa" form, not the local name, and only
     * when the file exists; otherwise false is returned and nothing is changed.
     */
    fun deleteFileFromInternalStorage(filePath: String): Boolean {
        val decryptedFile = asDecryptedJSA(decodeFileName(filePath))
        val fileToDelete = fileUtilCallback.getFileInInternalStorage(decryptedFile)
        if (fileToDelete.exists()) {
// Clear the stored metadata for this file
            fileUtilCallback.resetMetadata(getUnzippedFileName(filePath))
            return fileUtilCallback.deleteFile(fileUtilCallback.getFileInInternalStorage(decryptedFile))
        }
        return false
    }

    /**
     * Undoes decodeFileName plus asDecryptedJSA in reverse order: "a_sdk.jsajs" becomes
     * "a_sdk.jsa", then "a.jsa", then "a.zip".
     */
    fun encodeFileName(fileName: String): String = getZippedFileName(stripSdkNameAndVersion(asEncryptedJSA(fileName)))

    fun getFileFromInternalStorage(fileName: String): File {
        val decryptedFileName = asDecryptedJSA(decodeFileName(fileName))
        return fileUtilCallback.getFileInInternalStorage(decryptedFileName)
    }

    /**
     * Metadata keys use the unzipped remote name, the same key that getMetadata and
     * deleteFileFromInternalStorage use.
     */
    fun getFileNameForMetadata(fileName: String): String = getUnzippedFileName(fileName)

    fun getMetadata(fileName: String): JSONObject = fileUtilCallback.getMetadata(getUnzippedFileName(fileName))

    /**
     * Checks, in order, the local ".jsajs" name, the local name without that change, and the
     * bundled asset under its unzipped name.
     */
    fun isFilePresent(fileName: String): Boolean {
        val decodeFileName = decodeFileName(fileName)
        if (fileUtilCallback.getFileInInternalStorage(asDecryptedJSA(decodeFileName)).exists()) {
            return true
        }
        if (fileUtilCallback.getFileInInternalStorage(decodeFileName).exists()) {
            return true
        }
        try {
            // Only checks that the asset can be opened; the returned stream is not closed
            fileUtilCallback.getAssetFileAsInputStream(getUnzippedFileName(fileName))
            return true
        } catch (ex: Exception) {
            // File was not present
            return false
        }
    }

    /**
     * Returns an empty string instead of null when neither storage nor assets can supply the file.
     */
    fun readFileForHyperSDK(fileName: String): String? = readFileForHyperSDKAsStream(fileName)?.use {
        String(it.readBytes())
    } ?: ""

// Falls back to the bundled asset when the file isn't in internal storage.

    fun readFileForHyperSDKAsStream(fileName: String): BufferedInputStream? {
        // Internal storage looks up the local suffixed name, while assets use the unzipped name
        // without a suffix and decrypt it when it ends in ".jsa".
        val unzippedFileName = getUnzippedFileName(fileName)
        return readFileFromInternalStorageAsStream(unzippedFileName)
            ?: readFileFromAssetsAsStream(unzippedFileName)
    }

    fun readFileFromInternalStorage(fileName: String): String? = readFileFromInternalStorageAsStream(fileName)?.use {
        String(it.readBytes())
    }

    /**
     * Stored files are returned as they are on disk, with no decryption.
     */
    fun readFileFromInternalStorageAsStream(fileName: String): BufferedInputStream? {
        val decryptedFileName = asDecryptedJSA(decodeFileName(fileName))
        try {
            val file = fileUtilCallback.getFileInInternalStorage(decryptedFileName)
            if (file.exists()) {
                return BufferedInputStream(file.inputStream())
            }
        } catch (ex: FileNotFoundException) {
            // Clear the stored metadata for this file
            fileUtilCallback.resetMetadata(fileName)
        } catch (ex: Exception) {
            // File was not present
        }
        return null
    }

    fun verifyFileForHyperSDK(
        fileContent: ByteArray?,
        fileName: String
    ): ByteArray? {
        // Content whose name does not end in ".zip" skips signature checking entirely.
        if (fileName.endsWith(".zip").not()) {
            return fileContent
        }
        // The public key bytes come from the "remoteAssetPublicKey" asset on each call.
        return unzipAndVerify(fileContent, fileName, fileUtilCallback.getFileInAssets("remoteAssetPublicKey"))
    }
}
