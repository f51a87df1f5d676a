package com.amazon.android.apay.commonlibrary.instrumentationlib.utils

import com.amazon.android.apay.commonlibrary.instrumentationlib.writer.EventFileStore

/**
 * Is responsible for performing some common operations on log files
 */
object LogFileUtils {

    private val TAG = LogFileUtils::class.simpleName

    /**
     * Converts the file from tmp format to log format
     */
    internal fun convertTmpToLog(
        fileWriter: EventFileStore,
        currentActiveFile: String,
        eventType: String
    ): String {
        // Drops the last four characters, the ".tmp" extension, so "a.tmp" becomes "a.log"; the
        // name is assumed to end in a four-character extension.
        val newLogName =
            currentActiveFile.substring(0, currentActiveFile.length - 4) + ".log"
        try {
            fileWriter.renameFile(currentActiveFile, newLogName, eventType)
        } catch (e: Exception) {
            // If the rename fails, the temporary file is deleted before the exception is rethrown,
            // so it is not left on disk.
            fileWriter.deleteFile(currentActiveFile, eventType)
            throw e
        }
        return newLogName
    }

    /**
     * Sorts the files and deletes the first one once more than 30 are kept on disk
     */
    internal fun trimFileList(
        listOfFiles: ArrayList<String>,
        fileWriter: EventFileStore,
        eventType: String
    ) {
        // Only the single oldest name by sort order is removed per call, so a list holding more
        // than 31 entries stays above the limit.
        if (listOfFiles.size > 30) {
            listOfFiles.sort()
            val firstFile = listOfFiles[0]
            fileWriter.deleteFile(listOfFiles.first(), eventType)
            listOfFiles.removeFirst()
        }
    }
}
