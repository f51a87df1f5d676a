/*
 * Declares a single lookup taking a nullable key and default and returning a nullable string.
 */
package `in`.dortarix.hyper.core

interface IWorkspace {
    fun getFromSharedPreference(key: String?, def: String?): String?
}
