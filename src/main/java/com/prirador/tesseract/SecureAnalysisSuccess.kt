/*
 * Success response whose data string may be null.
 */
package com.prirador.tesseract

data class SecureAnalysisSuccess(val data: String? = null) : SecureAnalysisResponse()
