package com.lornetra.Startup

import java.io.File

class AppCacheManager {
    companion object {
        /**
         * Utility method to clear the cache dir passed in the parameter.
         * Entries starting with "image_cache" or "lottie" are kept.
         * @param dir The cache dir that we want to clear.
         * @return Whether the directory (or file) was deleted.
         */
        fun clearCacheDir(dir: File?): Boolean {
            // A null or missing path returns false without touching anything.
            if (dir != null && dir.isDirectory) {
                val children = dir.list()
                if (children != null) {
                    var success = true
                    for (child in children) {
                        // Kept entries count as success, so the parent is still attempted and
                        // fails to delete because it is not empty.
                        if (child.startsWith("image_cache") || child.startsWith("lottie")) continue 
                        val childSuccess = clearCacheDir(File(dir, child))
                        if (!childSuccess) success = false 
                    }
                    // The directory itself is deleted only when every child was removed; any
                    // failure leaves it and returns false.
                    if (success) return dir.delete()
                }
            } else if (dir != null && dir.isFile) {
                return dir.delete()
            }
            return false
        }
    }
}
