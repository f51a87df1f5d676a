package com.amazon.android.apay.commonlibrary.instrumentationlib.writer

import android.annotation.SuppressLint
import android.content.Context
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets

/**
 * File-based storage for event files, with one directory per event type
 * ("MetricEvent" and "CrashEvent").
 *
 * @param context used to locate the app's files directory
 */
internal class EventFileStore(context: Context) {

    /**
     * mkdir() creates only the last path segment and its result is ignored, so an existing
     * directory is fine.
     */
    val metricDir = File("${context.filesDir}/" + "MetricEvent").also { it.mkdir() }
    private val crashDir = File("${context.filesDir}/" + "CrashEvent").also { it.mkdir() }

    /**
     * List files retrives list of file names in the event directory.
     */
    fun listFiles(eventId : String) : ArrayList<String> {

        // Any eventId other than exactly "MetricEvent" falls through to the crash directory,
        // including typos and null-like values.
        return if ("MetricEvent" == eventId) {
            // File.list() returns null if the directory is missing or unreadable, so this throws
            // NullPointerException instead of returning an empty list.
            ArrayList(metricDir.list()!!.toList())
        } else {
            ArrayList(crashDir.list()!!.toList())
        }
    }

    /**
     * Delete file is a way to drop file on demand.
     */
    fun deleteFile(fileName: String, eventId : String) {
        var targetDir = if ("MetricEvent" == eventId) {
            metricDir
        } else {
            crashDir
        }

        // A false result from delete(), such as for a missing file, is ignored.
        File(targetDir, fileName).also { it.delete() }
    }

    /**
     * Renames a file inside the event directory; throws if the rename fails.
     */
    fun renameFile(currFileName:String, newFileName: String, eventId : String) {
        var targetDir = if ("MetricEvent" == eventId) {
            metricDir
        } else {
            crashDir
        }

        // renameTo overwrites or fails depending on the platform; any failure surfaces only as the
        // exception below.
        val renamed = File(targetDir, currFileName).renameTo(File(targetDir, newFileName))
        if (!renamed) {
            throw Exception("Unable to rename file from $currFileName to $newFileName")
        }
    }

    /**
     * Returns the last modified time of a file.
     */
    fun getLastModified(fileName: String): Long {

        // Always looks the file up in the metric event directory
        return File(metricDir, fileName).lastModified()
    }

    /**
     * Write event file
     *
     * Appends the UTF-8 bytes of the data to the file.
     */
    fun writeFile(fileName: String, data: String, eventId : String) {
        var targetDir = if ("MetricEvent" == eventId) {
            metricDir
        } else {
            crashDir
        }

        try {
            // Opening in append mode means repeated writes to one name accumulate, and a missing
            // file is created.
            FileOutputStream(File(targetDir, fileName), true).use { fos ->
                BufferedOutputStream(fos).use { bos ->
                    bos.write(data.toByteArray(StandardCharsets.UTF_8))
                }
            }
        } catch (ex : IOException) {
            // The message embeds the full event data, so large payloads make large exception
            // messages.
            throw Exception("Unable to write data to file with file name: $fileName and data: $data", ex)
        }

    }

    /**
     * Read file provided file name
     */
    @SuppressLint("NewApi")
    fun readFile(fileName: String, eventId : String): String {
        var targetDir = if ("MetricEvent" == eventId) {
            metricDir
        } else {
            crashDir
        }

        var content : StringBuilder = StringBuilder()
        try {
            FileInputStream(File(targetDir, fileName)).use { fis ->
                BufferedInputStream(fis).use { bis ->
                    val bytes = ByteArrayOutputStream()
                    while (true) {
                        // Reading one byte at a time through the buffer keeps each call cheap but
                        // is still linear per byte.
                        var nextByte: Int = bis.read()
                        if (nextByte == -1)  {
                            break
                        }
                        // Bytes are collected and decoded as UTF-8 once, matching writeFile.
                        bytes.write(nextByte)
                    }
                    content.append(String(bytes.toByteArray(), StandardCharsets.UTF_8))
                }
            }
        } catch (ex : IOException) {
            throw Exception("Error occured when trying to read file with file name: $fileName", ex)
        }

        return content.toString()
    }
}
