/*
 * Declares an empty class whose constructor takes a file name but does not keep it.
 */
package `in`.dortarix.hyperutil

class FileReadUtil(fileName: String)
