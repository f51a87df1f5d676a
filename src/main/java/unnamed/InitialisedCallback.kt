/*
 * Packs many small deferred actions into one callable, where the integer id picks the cast and
 * operation applied to the payload when invoke runs. Ids 0 to 5 return objects tied to a Coil
 * image loader, 6 hands a promise to HorizonModule, 7 opens the "Zepto" shared preferences, and
 * any other id iterates an array. A payload of the wrong type for its id throws
 * ClassCastException.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences

import coil3.ImageLoader
import coil3.memory.MemoryCache
import coil3.network.okhttp.asNetworkClient

import com.facebook.react.bridge.Promise
import com.evtetec.HorizonModule
import com.lornetra.Appography.AppListOnDevice

import okhttp3.Call
import okhttp3.OkHttpClient

class InitialisedCallback(@JvmField val payload: Any?, @JvmField val id: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (id) {

            0 -> payload as OkHttpClient
            1 -> MemoryCache.Builder().maxSizePercent(payload as Context, 0.25).build()

            2 -> listOf(payload as Pair<*, *>)
            3 -> (payload as ImageLoader.Builder).build().memoryCache
            4 -> (payload as ImageLoader).diskCache
            5 -> (payload as () -> Call.Factory).invoke().asNetworkClient()

            6 -> HorizonModule.handlePromise(payload as Promise)

            7 -> {
                val appList = payload as AppListOnDevice
                var prefs: SharedPreferences? = null;
                try {
                    prefs = appList.context.getSharedPreferences("Zepto", Context.MODE_PRIVATE);
                } catch (e: Exception) {

                }
                // Any exception while opening the preferences leaves prefs null, so the caller
                // gets null instead of an error.
                return prefs;
            }
            else -> (payload as Array<*>).iterator()
        }
    }
}
