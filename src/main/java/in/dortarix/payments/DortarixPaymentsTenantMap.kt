/*
 * Each constant carries the tenant string that the façade passes on.
 */
package `in`.dortarix.payments

import org.json.JSONObject

/**
 * The tenants the façade knows. No OTA or log host is configured for them, so the SDK runs on
 * the assets it ships with and keeps its logs local.
 */
enum class DortarixPaymentsTenantMap(val tenant: String) {
    DORTARIX("dortarix"),
    JP_GLOBAL("jp_global"),
    /**
     * DEFAULT resolves to the same tenant string as DORTARIX.
     */
    DEFAULT("dortarix");

    val releaseConfigTemplateUrl: String
        get() = ""

    val logsEndPoints: JSONObject?
        get() = null
}
