/*
 * Stores and reads strings in the private falcon_preferences file through the application context
 * held by FalconContextContainer. Both companion helpers swallow every exception, including a
 * missing context, so a failed read looks the same as an absent key and a failed write is silent.
 */
package com.rendatra.falconModule

import android.content.Context
import com.rendatra.FalconContextContainer

internal class StorageHelper {

    companion object {
        @Volatile
        private var instance: StorageHelper? = null

        fun getInstance(): StorageHelper {
            // Checks the volatile field without locking first, then again under the lock, so
            // concurrent first calls still create only one instance.
            return instance ?: synchronized(this) {
                instance ?: StorageHelper().also { instance = it }
            }
        }

        fun getStoredValue(key: String): String? {
            return try {
                val context =
                    FalconContextContainer.context ?: throw IllegalStateException("Application context is null in FalconContextContainer")
                val sharedPreferences =
                    context.getSharedPreferences("falcon_preferences", Context.MODE_PRIVATE)
                sharedPreferences.getString(key, null)
            }catch (ex:Exception) {
                null
            }
        }

        fun storeValue(key: String, value:String) {
            try {
                val context =
                    FalconContextContainer.context ?: throw IllegalStateException("Application context is null in FalconContextContainer")
                val sharedPreferences =
                    context.getSharedPreferences("falcon_preferences", Context.MODE_PRIVATE)

                sharedPreferences.edit().putString(key, value).apply()

            }catch (ex:Exception) {
                // Storage failures are ignored
            }
        }
    }
}
