/*
 * HyperServices creates the bridges from getBridgeClasses after its defaults. preFetch does
 * nothing when getOTAEndPoint is blank.
 */
package `in`.dortarix.services

import `in`.dortarix.hyper.bridge.HyperBridge
import org.json.JSONObject

interface TenantParams {
    fun getBridgeClasses(): List<Class<out HyperBridge>>

    fun getOTAEndPoint(): String

    fun getLogsEndPoint(): JSONObject?

    fun getTenant(): String
}
