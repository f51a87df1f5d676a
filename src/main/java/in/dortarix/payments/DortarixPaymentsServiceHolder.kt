/*
 * Relays the events of one shared DortarixPaymentsServices instance to whichever
 * DortarixPaymentsCallback is currently set. The services, the callback and a queue of pending
 * events all live in the companion object, so every holder shares them. The first holder
 * constructed creates the services, and later holders reuse that instance and ignore their own
 * clientId. Events that arrive while no callback is set are queued and then replayed in arrival
 * order once a callback is supplied through the secondary constructor or setCallback. Each service
 * call passes this holder's activity and is skipped when the services instance or a required
 * argument is null.
 */
package `in`.dortarix.payments

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.FragmentActivity
import java.util.LinkedList
import java.util.Queue
import org.json.JSONObject

@Keep
class DortarixPaymentsServiceHolder(
    private var fragmentActivity: FragmentActivity,
    clientId: String
) : DortarixPaymentsCallbackAdapter() {

    @Keep
    constructor(fragmentActivity: FragmentActivity, callback: DortarixPaymentsCallback, clientId: String) : this(fragmentActivity, clientId) {
        // The primary constructor's init block has already run at this point, so the services
        // exist before any queued event is replayed.
        sdkCallback = callback
        runQueuedEvents()
    }

    private fun runQueuedEvents() {
        // Stops when the queue is empty or the callback is null. Because poll removes each event,
        // every queued event is delivered only once.
        while (events.peek() !== null && sdkCallback != null) {
            val event = events.poll()
            if (event != null) {
                sdkCallback?.onEvent(event)
            }
        }
    }

    @Keep
    override fun getMerchantView(
        container: ViewGroup?,
        viewType: DortarixPaymentsMerchantViewType?
    ): View? = sdkCallback?.getMerchantView(container, viewType)

    @Keep
    fun getSdkServices(): DortarixPaymentsServices? {
        return sdkServices
    }

    @Keep
    fun initiate(payload: JSONObject?) {
        if (payload != null) {
            // Passes this holder as the callback argument, so any event the services send to it
            // goes through onEvent below.
            getSdkServices()?.initiate(fragmentActivity, payload, this)
        }
    }

    @Keep
    fun isInitialised(): Boolean? {
        return getSdkServices()?.isInitialised()
    }

    @Keep
    fun onBackPressed(): Boolean? {
        return getSdkServices()?.onBackPressed()
    }

    override fun onEvent(event: JSONObject?) {
        if (sdkCallback != null) {
            sdkCallback?.onEvent(event)
        } else {
            // A queued null would stop runQueuedEvents at the head of the queue
            event?.let {
                events.add(it)
            }
        }
    }

    @Keep
    fun preFetch(context: Context, payload: JSONObject) {
        DortarixPaymentsServices.preFetch(context, payload)
    }

    @Keep
    fun process(container: ViewGroup?, payload: JSONObject?) {
        if (container != null && payload != null) {
            getSdkServices()?.process(fragmentActivity, container, payload)
        }
    }

    @Keep
    fun resetActivity() {
        getSdkServices()?.resetActivity(fragmentActivity)
    }

    /**
     * Like the secondary constructor, this replays events that arrived before any callback
     * existed.
     */
    @Keep
    fun setCallback(callback: DortarixPaymentsCallback) {
        sdkCallback = callback
        runQueuedEvents()
    }

    @Keep
    fun terminate() {
        getSdkServices()?.terminate()
    }

    @Keep
    fun process(payload: JSONObject?) {
        if (payload != null) {
            getSdkServices()?.process(fragmentActivity, payload)
        }
    }

    companion object {
        /**
         * These are shared by all holders: a callback set through one holder also receives the
         * events that reach any other holder.
         */
        var events: Queue<JSONObject> = LinkedList()
        var sdkCallback: DortarixPaymentsCallback? = null
        var sdkServices: DortarixPaymentsServices? = null
    }

    init {
        // A holder created later keeps the existing instance, even if its activity or clientId
        // differs.
        if (sdkServices == null) sdkServices = DortarixPaymentsServices(fragmentActivity, clientId)
    }
}
