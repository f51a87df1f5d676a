/*
 * Request variant with four optional string fields, all null by default.
 */
package com.prirador.tesseract

data class SecureAnalysisFpRequest(
    val apiKey: String? = null,
    val endPointUrl: String? = null,
    val linkedId: String? = null,
    val region: String? = null
) : SecureAnalysisRequest()
