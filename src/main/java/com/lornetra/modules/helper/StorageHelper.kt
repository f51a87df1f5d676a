/*
 * Reads and writes string values in one private shared-preferences file, opened through
 * ContextProvider's application context. The helpers live on the companion object and reopen the
 * preferences on each call, so no instance is needed. Failures are logged and swallowed: reads
 * return null and writes do nothing.
 */
package com.lornetra.modules.helper

import android.content.Context
import android.content.SharedPreferences

import com.lornetra.modules.base.ContextProvider

import timber.log.Timber

class StorageHelper {

    companion object {
        private var instance: StorageHelper? = null
        fun getInstance(): StorageHelper {
            // The unlocked check returns the cached instance, and the recheck under the lock
            // covers first creation.
            return instance ?: synchronized(this) {
                instance ?: StorageHelper().also { instance = it }
            }
        }

        /**
         * Returns null both when the key is absent and when the preferences can't be opened.
         */
        fun getStoredValue(key: String): String? {
            return try {
                getPreferences()
                    .getString(key, null)
            } catch (e: Exception) {
                Timber.tag("DataStorageHelper").e(e, "Failed to fetch ID")
                null
            }
        }
            /**
             * Exceptions from ContextProvider propagate from here and are caught by the two
             * callers.
             */
            fun getPreferences(): SharedPreferences =  ContextProvider.getInstance().appContext.applicationContext.getSharedPreferences(
                "Zepto",
                Context.MODE_PRIVATE
            ) ?: throw IllegalStateException("DataStorageHelper: Context not set. Call setContext() first.")


        fun saveValue(key: String, value: String) {
            try {
                val editor = getPreferences().edit()
                editor.putString(key, value)
                // apply() writes to disk asynchronously, so disk errors never reach this catch.
                editor.apply()
            } catch (e: Exception) {
                Timber.tag("DataStorageHelper").e(e, "Failed to save ID")
            }
        }

    }



}
