/*
 * Holds a token string that defaults to empty.
 */
package com.prirador.tesseract

data class SecureAuthDetail(val token: String = "")
