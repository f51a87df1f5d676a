/*
 * Failure response holding an optional ApiException and an optional request code.
 */
package com.prirador.tesseract

data class SecureAnalysisError(
    val error: ApiException? = null,
    val requestCode: Int? = null
) : SecureAnalysisResponse()
