/*
 * Declares the file and asset operations an implementer must supply: reading assets as streams or
 * bytes, locating, reading, copying and deleting files in internal storage, and reading or
 * resetting metadata as JSON. Several methods declare the exceptions their callers must be ready
 * to handle.
 */
package `in`.dortarix.hyperutil

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import org.json.JSONException
import org.json.JSONObject

interface FileUtilCallback {
    @Throws(IOException::class)
    fun getAssetFileAsInputStream(key: String): InputStream

    @Throws(RuntimeException::class)
    fun getFileInAssets(param: String): ByteArray

    fun deleteFile(key: File): Boolean

    @Throws(FileNotFoundException::class, RuntimeException::class)
    fun readFileFromInternalStorage(dir: String): ByteArray

    fun copyFile(f1: File, f2: File): Boolean

    fun resetMetadata(ui: String)

    fun getFileInInternalStorage(dir: String): File

    @Throws(JSONException::class)
    fun getMetadata(resourcesDir: String): JSONObject
}
