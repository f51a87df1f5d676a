/*
 * Sealed base type for analysis results, extended by the success and error data classes.
 */
package com.prirador.tesseract

sealed class SecureAnalysisResponse
