package com.amazon.apay.instrumentation.writer

import android.content.Context
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader

/**
 * Wrapper class to handle file store actions for events
 * @constructor Provides a Event FileStore object, creates directories CrashEvent and MetricEvent in files directory
 * @param context context whose files directory holds the event files
 */
internal class EventFileStore(context: Context) {
    /**
     * Both directories sit under the app's private files directory and are created in init.
     */
    private val metricDir = File(context.filesDir.toString() + "/" + METRIC_EVENT)
    private val crashDir = File(context.filesDir.toString() + "/" + CRASH_EVENT)
    fun listFiles(eventType: String): ArrayList<String> {
        // Any eventType other than "MetricEvent" goes to the crash directory.
        val dir = if (eventType == METRIC_EVENT) metricDir else crashDir
        return dir.list().toCollection(ArrayList<String>())
    }

    /**
     * Delete the file
     * @param fileName name of the file to be deleted
     */
    fun deleteFile(fileName: String, eventType: String) {
        val dir = if (eventType == METRIC_EVENT) metricDir else crashDir
        File(dir, fileName).delete()
    }

    /**
     * Rename file from current name to new name
     * @param currFileName current filename, to be replaced by newFileName
     * @param newFileName new filename
     * @throws Exception if the file could not be renamed
     */
    fun renameFile(currFileName: String, newFileName: String, eventType: String) {
        // The old and new names always stay in the same directory.
        val dir = if (eventType == METRIC_EVENT) metricDir else crashDir
        val currFile = File(dir, currFileName)
        val newFile = File(dir, newFileName)
        // renameTo reports failure by returning false instead of throwing, so the result is
        // checked and turned into an exception.
        if (!currFile.renameTo(newFile)) {
            throw Exception("Unable to rename file from $currFileName to $newFileName")
        }
    }

    /**
     * Read last modified timestamp for file
     * @param fileName name of the file to be checked for last modified timestamp
     * @return file last modified timestamp
     */
    fun fileLastModified(fileName: String): Long {
        // This always looks in the metric directory, whatever kind of event the file holds.
        return File(metricDir, fileName).lastModified()
    }

    /**
     * Write data in file with particular file name
     * @param fileName file to append the data to
     * @param data event data to be written to the file
     */
    fun writeFile(fileName: String, data: String, eventType: String) {
        val dir = if (eventType == METRIC_EVENT) metricDir else crashDir
        try {
            // Opening in append mode adds to an existing file. A missing file is created.
            FileOutputStream(File(dir, fileName), true).use { attentionStream ->
                BufferedOutputStream(attentionStream).use { stream2 -> stream2.write(data.toByteArray()) }
            }
        } catch (ex: IOException) {
            // The message contains the full event data.
            throw Exception("Unable to write data to file with file name: $fileName and data: $data", ex)
        }
    }


    /**
     * Read data from file with particular file name
     * @param fileName file to read the data from
     * @return event data saved in the file
     */
    fun readFile(fileName: String, eventType: String) : String {
        val dir = if (eventType == METRIC_EVENT) metricDir else crashDir
        val sb = StringBuilder()
        try {
            FileInputStream(File(dir, fileName)).use {
                BufferedReader(InputStreamReader(it, Charsets.UTF_8)).use { stream2 ->
                    var ch: Int
                    // The bytes are decoded as UTF-8, the same charset writeFile uses.
                    while (stream2.read().also { ch = it } != -1) { // read() reads a char of data from the reader.
                        // The int variable ch is a char of data that is represented as
                        // an integer in the range 0 to 65535, or -1 (meaning the file is finished!).
                        sb.append(ch.toChar())
                    }
                }
            }
        } catch (ex: IOException) {
            throw Exception("Error occured when trying to read file with file name: $fileName", ex)
        }
        return sb.toString()
    }

    /**
     * mkdir leaves an existing directory alone and fails quietly if it cannot create one, so init
     * never throws here.
     */
    init {
        // Create directories on initialization of this object
        metricDir.mkdir()
        crashDir.mkdir()
    }

    private companion object {
        private const val METRIC_EVENT = "MetricEvent"
        private const val CRASH_EVENT = "CrashEvent"
    }
}
