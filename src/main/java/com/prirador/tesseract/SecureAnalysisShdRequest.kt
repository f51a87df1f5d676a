/*
 * Request variant holding only an optional apiKey, null by default.
 */
package com.prirador.tesseract

data class SecureAnalysisShdRequest(val apiKey: String? = null) : SecureAnalysisRequest()
