/*
 * Sealed base type for analysis requests such as the Fp and Shd variants.
 */
package com.prirador.tesseract

sealed class SecureAnalysisRequest
