/*
 * Pairs a state string with a transaction time stored as a Long.
 */
package com.prirador.tesseract

data class SimStateEntry(val state: String, val transactionTime: Long)
