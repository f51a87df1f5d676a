/*
 * Companion-object helpers that lay out, copy, unpack, hash, read and write bundle files under the
 * app's files directory. Versioned bundle paths take the form
 * <filesDir>/phoenix/<jsVersion>-<bundleVersion>/. getFilesDirPath reads that directory through
 * Phoenix.context, so Phoenix.delegate must be set before any versioned path is requested.
 * copyDirectory skips patch, manifest and __MACOSX entries, and unzipTo refuses entries that would
 * land outside the destination. The file writers flush and sync the descriptor after writing so
 * the content reaches storage.
 */
package com.miterix

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.security.MessageDigest
import java.util.zip.ZipInputStream
import org.json.JSONObject

class FileUtil {
    companion object {

        // --- GENERAL PATH METHODS ---
        fun resolvePath(base: String, fileName: String): String {
            // absolutePath resolves a relative base against the process working directory, and
            // unlike canonicalPath it does not collapse ".." segments.
            return File("$base/$fileName").absolutePath
        }

        /**
         * With a fileName this returns the file inside the version directory, and with null it
         * returns the directory itself. Example: jsVersion 3, bundleVersion 7 and
         * "index.android.bundle" give <filesDir>/phoenix/3-7/index.android.bundle. File drops the
         * trailing slash in the null case, so the result has no trailing separator.
         */
        fun getVersionedPath(jsVersion: Int, bundleVersion: Int, fileName: String?): String {
            return if (fileName != null) {
                File("${this.getFilesDirPath()}/phoenix/$jsVersion-$bundleVersion/$fileName")
            } else {
                File("${this.getFilesDirPath()}/phoenix/$jsVersion-$bundleVersion/")
            }.absolutePath
        }

        /**
         * Returns only the version directory, for example <filesDir>/phoenix/3-7.
         */
        fun getVersionedDir(jsVersion: Int, bundleVersion: Int): String {
            return getVersionedPath(jsVersion, bundleVersion, null)
        }

        // --- CHECKSUM HELPERS ---
        fun computeMd5(inputStream: FileInputStream): String {
            val digest = MessageDigest.getInstance("MD5")
            val buffer = ByteArray(4096)
            var bytesRead = inputStream.read(buffer)
            while (bytesRead != -1) {
                digest.update(buffer, 0, bytesRead)
                bytesRead = inputStream.read(buffer)
            }

            val digestBytes = digest.digest()
            val sb = StringBuilder(digestBytes.size * 2)
            for (b in digestBytes) {
                // %02x on a signed Byte prints the unsigned value, so -1 becomes "ff", and every
                // byte yields exactly two digits.
                sb.append(String.format("%02x", b))
            }
            return sb.toString()
        }

        // --- DIRECTORY OPERATIONS ---
        private fun copyFile(source: File, target: File) {
            FileInputStream(source).use { input ->
                FileOutputStream(target).use { output ->
                    input.copyTo(output, bufferSize = 8192)
                    // Errors from flush, sync or close are ignored here, and the surrounding use
                    // blocks still close both streams on exit.
                    try {
                        output.flush()
                        output.fd.sync()
                        output.close()
                    } catch (e: Exception) {
                    }
                }
            }
        }

        /**
         * Recursively copies the children of sourceDir into targetDir, which must already exist.
         * It returns false when any exception is thrown or a nested copy fails, and files copied
         * up to that point stay in place. A null listing, where sourceDir is missing or is not a
         * directory, copies nothing and returns true.
         */
        fun copyDirectory(sourceDir: File, targetDir: File): Boolean {
            try {
                val filesToCopy = sourceDir.listFiles()?.filter {
                    // These names are matched at every depth, so a nested manifest.json or
                    // index.patch is skipped as well.
                    it.name != "index.patch" && it.name != "__MACOSX" && it.name != "manifest.json"
                }
                filesToCopy?.forEach { file ->
                    val newFile = File(targetDir, file.name)
                    if (file.isDirectory) {
                        // The subdirectory is created before recursing so that copyFile can open
                        // files inside it.
                        newFile.mkdirs()
                        if (!copyDirectory(file, newFile)) return false
                    } else {
                        copyFile(file, newFile)
                    }
                }
                return true
            } catch (e: Exception) {
                return false
            }
        }

        /**
         * Creates any missing parent directories but not the file itself, so the result is ready
         * to be opened for writing.
         */
        fun prepareFile(filePath: String): File {
            val file = File(filePath)
            file.parentFile?.mkdirs()
            return file
        }

        /**
         * Deletes a single file or a whole directory tree. A missing path does nothing, and the
         * result of deleteRecursively is not checked.
         */
        fun deleteFile(path: String) {
            val file = File(path)
            if (file.exists()) {
                file.deleteRecursively()
            }
        }

        fun fileExists(filePath: String): Boolean = File(filePath).exists()

        /**
         * Reads through Phoenix.context, so Phoenix.delegate must be initialised first or the
         * lateinit access throws.
         */
        fun getFilesDirPath(): String = Phoenix.context.filesDir.absolutePath

        /**
         * Reads to the end of the stream in 8192-byte chunks and returns everything as one array.
         * An empty stream yields an empty array, and the stream is left open.
         */
        fun readAllBytes(inputStream: InputStream): ByteArray {
            val buffer = ByteArray(8192)
            val byteArrayOutputStream = ByteArrayOutputStream()
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead)
            }
            return byteArrayOutputStream.toByteArray()
        }

        /**
         * Terminates every line with "\n", so a last line without a newline gains one and "\r\n"
         * endings become "\n". Decoding uses the default charset. The reader and the given stream
         * are closed after the whole stream has been read.
         */
        fun readTextFromStream(inputStream: InputStream): StringBuilder {
            val bufferedReader = BufferedReader(InputStreamReader(inputStream))
            val content = StringBuilder()
            var line: String?
            while (bufferedReader.readLine().also { line = it } != null) {
                content.append(line).append("\n")
            }
            return content.also {
                bufferedReader.close()
                inputStream.close()
            }
        }

        /**
         * Extracts each file entry of the zip stream under destinationDir and creates parent
         * folders as needed; directory entries are not created on their own. Any exception,
         * including the escape check, returns false, and files already extracted stay on disk.
         * Closing the ZipInputStream through use also closes the given stream.
         */
        fun unzipTo(destinationDir: File, inputStream: InputStream): Boolean {
            return try {
                ZipInputStream(inputStream).use { zipInput ->
                    val buffer = ByteArray(1024)
                    var entry = zipInput.nextEntry

                    while (entry != null) {
                        // entry.name comes from the archive and may contain nested folders or ".."
                        // segments.
                        val newFile = File(destinationDir, entry.name)
                        if (!entry.isDirectory) {
                            // Reject entries that would be written outside the destination directory
                            if (!newFile.canonicalPath.startsWith(destinationDir.canonicalPath + File.separator)) {
                                throw SecurityException("Zip entry outside destination: ${entry.name}")
                            }
                            if (!newFile.parentFile?.exists()!!) {
                                newFile.parentFile?.mkdirs()
                            }
                            val output = FileOutputStream(newFile)
                            var len: Int
                            // Reads only the current entry, because read returns -1 at the entry's
                            // end and that ends the loop.
                            while (zipInput.read(buffer).also { len = it } > 0) {
                                output.write(buffer, 0, len)
                            }
                            output.flush()
                            output.fd.sync()
                            output.close()
                        }
                        // closeEntry skips any unread data of the entry so that nextEntry reads
                        // the following header from the right position.
                        zipInput.closeEntry()
                        entry = zipInput.nextEntry
                    }
                }
                true
            } catch (e: Exception) {
                false
            }
        }

        /**
         * Creates missing parent directories, then replaces the file's contents with content. An
         * IOException during writing is logged as a FAILED_TO_COPY_CONTENT analytics event
         * carrying the message and is not rethrown. An exception while opening the file is not
         * caught here.
         */
        fun writeBytes(path: String, content: ByteArray) {
            val outputUri = File(path)
            outputUri.parentFile?.mkdirs()
            outputUri.createNewFile()
            val outputStream: FileOutputStream = FileOutputStream(path)
            try {
                outputStream.write(content)
                outputStream.flush()
                outputStream.fd.sync()
                outputStream.close()

            } catch (exception: IOException) {
                val params = JSONObject()
                PhoenixUtils.putPairs(params, "error_message" to exception.message)
                PhoenixAnalyticsLogger.logEvent("FAILED_TO_COPY_CONTENT", params)
                exception.printStackTrace()
            } finally {
                outputStream.close()
            }
        }
    }
}
