/*
 * Runnable implementation that can be handed to a thread or executor.
 */
package com.lornetra.modules.notification.factory.templates

class TimerTemplateBuildRunnable : Runnable {
    override fun run() {
        throw NullPointerException()
    }
}
