/*
 * A function object that returns a fixed initialisation log message; the companion holds one
 * shared instance of it.
 */
package com.moengage.pushamp.internal

internal class PushAmpModuleManagerInitialiseModule : () -> String {
    companion object {
        val instance = PushAmpModuleManagerInitialiseModule()
    }

    override fun invoke(): String = "PushAmp_5.0.1_PushAmpModuleManager initialiseModule() : Initialising Push Amp module"
}
