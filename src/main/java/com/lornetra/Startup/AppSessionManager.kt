package com.lornetra.Startup

import java.util.UUID

/**
 * Manages the app session ID. This ID is generated once per app launch (or when the app process is first started)
 * and is used to track events within a session.
 * It should be different every time the app is killed and reopened.
 * It should not change when the app goes to the background and comes back to the foreground.
 */
object AppSessionManager {

    @Volatile
    private var sessionId: String? = null

    /**
     * Gets the current session ID, generating a new one if it doesn't exist for this app process.
     * This method is thread-safe.
     * @return The session ID string.
     */
    fun getSessionId(): String {
        // Double-checked locking: the volatile field makes the unlocked read see a fully set id,
        // and the second check inside the lock stops two threads generating different ids.
        if (sessionId.isNullOrEmpty()) {
            synchronized(this) {
                if (sessionId.isNullOrEmpty()) {
                    sessionId = generateSessionId()
                }
            }
        }
        // Never null here, since either branch above leaves a non-empty id.
        return sessionId!!
    }

    /**
     * Generates a new session ID.
     * @return A new UUID string to be used as a session ID.
     */
    private fun generateSessionId(): String {
        // A random UUID, so each process start gets a new id and going to the background does not
        // change it.
        return UUID.randomUUID().toString()
    }

}
