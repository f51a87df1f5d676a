/*
 * Routes silent-push payloads to handlers kept in a table keyed by action type string, with an
 * optional cooldown per type. initialize stores the application context and registers two default
 * actions. dispatch looks up the entry and asks isThrottled, then either records a skip or runs
 * execute. Between dispatches, the only shared state is one JSON record of the most recent action,
 * kept in private SharedPreferences. So the cooldown compares only against that single latest
 * action.
 */
package com.lornetra.modules.notification.silentPush

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import org.json.JSONObject
import timber.log.Timber

/**
 * Registry for handling silent push notifications.
 * 
 * Dispatches silent push actions to the handler registered for their action
 * type, applying an optional cooldown based on the last recorded action.
 */
object SilentPushRegistry {
    /**
     * Checked once without locking for a quick return, then again inside synchronized, so only one
     * caller runs the setup.
     */
    @Volatile
    private var initialized = false
    
    /**
     * Stays null until initialize runs. While null, saving the last action does nothing and
     * loading it yields null, so nothing is throttled.
     */
    private var appContext: android.content.Context? = null
    /**
     * Keyed by the action type's value string. Registering the same type again replaces the
     * earlier entry.
     */
    private val handlers = ConcurrentHashMap<String, ActionMeta>()
    private val lock = ReentrantLock()

    /**
     * Initialize the registry with application context and register default handlers
     */
    fun initialize(context: android.content.Context) {
        if (initialized) {
            Timber.tag("SilentPush").d("SilentPushRegistry already initialized, skipping.")
            return
        }
        
        synchronized(this) {
            if (initialized) return
            try {
                appContext = context.applicationContext
                registerDefaultActions()
                initialized = true
                Timber.tag("SilentPush").i("SilentPushRegistry initialized successfully")
            } catch (e: Throwable) {
                Timber.tag("SilentPush").e(e, "Failed to initialize SilentPushRegistry")
            }
        }
    }

    private fun registerDefaultActions() {
        // If building an entry throws, the remaining registrations are skipped. The error is only
        // logged, so initialize still sets initialized.
        try {
            // Register handler for REFRESH_CONFIG with 2-minute cooldown
            register(
                ActionType.REFRESH_CONFIG,
                ActionMeta(
                    cooldownWindowMs = 2 * 60 * 1000L,
                    handler = refreshConfigHandler()
                )
            )

            // Register handler for CHECK_PHOENIX_UPDATE with no throttling
            register(
                ActionType.CHECK_PHOENIX_UPDATE,
                ActionMeta(
                    cooldownWindowMs = null,
                    handler = checkPhoenixUpdateHandler()
                )
            )
        } catch (e: Throwable) {
            Timber.tag("SilentPush").e(e, "Error while registering default actions")
        }
    }

    /**
     * Dispatch a silent push payload to the registered handler.
     * Applies throttling if configured for the action type.
     */
    fun dispatch(payload: SilentPushPayload) {
        try {
            // A payload whose type has no entry is logged and dropped. This includes any dispatch
            // made before initialize or register.
            val meta = handlers[payload.actionType]
            if (meta == null) {
                Timber.tag("SilentPush").w("No handler registered for actionType=${payload.actionType}")
                return
            }

            // A skip is recorded with a fresh timestamp, so the cooldown restarts from each
            // skipped attempt. For REFRESH_CONFIG at 0 s and 90 s, the second is skipped (90000 <
            // 120000), and a third at 150 s is compared with 90 s and skipped too.
            if (isThrottled(payload.actionType, meta)) {
                saveLastAction(payload.actionType, ActionStatus.SKIPPED_THROTTLED)
                Timber.tag("SilentPush").i("Skipped action=${payload.actionType} due to throttling")
                return
            }

            execute(meta, payload)

        } catch (e: Throwable) {
            Timber.tag("SilentPush").e(e, "Critical error in dispatch for actionType=${payload.actionType}")
        }
    }

    /**
     * Passes the payload's data map, which may be null, to the handler. Records EXECUTED whether
     * the handler returns or throws, so a failed run also starts the cooldown.
     */
    private fun execute(meta: ActionMeta, payload: SilentPushPayload) {
        try {
            meta.handler(payload.data)
            saveLastAction(payload.actionType, ActionStatus.EXECUTED)
        } catch (e: Throwable) {
            Timber.tag("SilentPush").e(e, "Error executing actionType=${payload.actionType}")
            saveLastAction(payload.actionType, ActionStatus.EXECUTED)
        }
    }

    /**
     * Register a new action handler with optional throttling configuration
     */
    fun register(actionType: ActionType, meta: ActionMeta) {
        val key = actionType.value
        try {
            handlers[key] = meta
            Timber.tag("SilentPush").d("Registered actionType=%s", key)
        } catch (e: Throwable) {
            Timber.tag("SilentPush").e(e, "Failed to register actionType=$key")
        }
    }

    /**
     * False when the type has no cooldown, when no record loads, or when the last record is for
     * another type. So REFRESH_CONFIG at 0 s, CHECK_PHOENIX_UPDATE at 30 s and REFRESH_CONFIG at
     * 60 s all run. A record without a timestamp reads as 0, far outside any window.
     */
    private fun isThrottled(actionType: String, meta: ActionMeta): Boolean {
        try {
            val lastAction = loadLastAction()
            val now = System.currentTimeMillis()
            val window = meta.cooldownWindowMs ?: return false
            return lastAction != null &&
                    lastAction.optString("actionType") == actionType &&
                    (now - lastAction.optLong("timestamp", 0)) < window
        } catch (e: Throwable) {
            Timber.tag("SilentPush").e(e, "Error in throttling check for actionType=$actionType")
            return false
        }
    }

    /**
     * Overwrites the single stored record. apply updates memory at once and writes to disk in the
     * background.
     */
    private fun saveLastAction(actionType: String, status: ActionStatus) {
        lock.withLock {
            try {
                val json = JSONObject().apply {
                    put("actionType", actionType)
                    put("timestamp", System.currentTimeMillis())
                    put("status", status.name)
                }
                appContext?.getSharedPreferences("Zepto", android.content.Context.MODE_PRIVATE)
                    ?.edit()
                    ?.putString("silent_push_last_action", json.toString())
                    ?.apply()
                Timber.tag("SilentPush").d("Saved lastAction=%s status=%s", actionType, status)
            } catch (e: Throwable) {
                Timber.tag("SilentPush").e(e, "Failed to save lastAction for actionType=$actionType")
            }
        }
    }

    /**
     * Null when there is no context, no stored string, or text that is not valid JSON. A parse
     * error is logged first.
     */
    private fun loadLastAction(): JSONObject? = lock.withLock {
        val prefs = appContext?.getSharedPreferences("Zepto", android.content.Context.MODE_PRIVATE)
        val raw = prefs?.getString("silent_push_last_action", null) ?: return null
        return runCatching { JSONObject(raw) }
            .onFailure { Timber.tag("SilentPush").e(it, "Failed to parse lastAction JSON") }
            .getOrNull()
    }
}
