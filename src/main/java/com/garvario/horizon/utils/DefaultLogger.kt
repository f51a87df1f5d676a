/*
 * Logs through Kermit under the Horizon tag. When bridgeEnabled is set, it also emits each passing
 * message to the HorizonModule as an RNBridgeEvent.Log event.
 */
package com.garvario.horizon.utils

import co.touchlab.kermit.CommonWriter
import co.touchlab.kermit.Logger
import co.touchlab.kermit.loggerConfigInit
import com.evtetec.HorizonModule

class DefaultLogger(private val rnLogger: HorizonModule) : CustomLogger {
    private val logger = Logger(
        config = loggerConfigInit(CommonWriter()),
        tag = "Horizon",
    )

    internal var logLevel = LogLevel.NONE
    internal var bridgeEnabled = true

    internal fun logError(throwable: Throwable, block: () -> String) {
        logger.e(block(), throwable)
    }

    internal fun log(logLevel: LogLevel, message: () -> String) {
        // A message is built and sent only when its level compares at or below the configured
        // logLevel, which starts at NONE.
        if (logLevel <= this.logLevel) {
            val message = message()
            logger.i(message)

            if (bridgeEnabled) {
                rnLogger.emit(
                    RNBridgeEvent.Log,
                    message,
                )
            }
        }
    }
}
