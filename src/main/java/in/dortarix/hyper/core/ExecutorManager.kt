/*
 * Shares two dispatchers: an unbounded cached thread pool for background work, and a Handler that
 * posts tasks to the main looper in order.
 */
package `in`.dortarix.hyper.core

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object ExecutorManager {
    /**
     * The cached pool creates threads on demand, reuses idle ones and is never shut down here.
     */
    private val background: ExecutorService = Executors.newCachedThreadPool()
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnBackgroundThread(task: Runnable) {
        background.execute(task)
    }

    @JvmStatic
    fun runOnMainThread(task: Runnable) {
        mainHandler.post(task)
    }
}
