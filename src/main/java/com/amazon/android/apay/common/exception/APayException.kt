package com.amazon.android.apay.common.exception

/**
 * Data class, so equality and hashCode come from errorType, errorMessage and throwable.
 * errorMessage also becomes the Exception message and throwable the cause.
 */
data class APayException @JvmOverloads constructor(
        val errorType:ExceptionType,
        val errorMessage:String,
        val throwable: Throwable? = null
) : Exception(errorMessage, throwable) {

    enum class ExceptionType {

        /**
         * Exception for checked for intialization of amazonpay sdk
         */
        INITIALIZATION_EXCEPTION,
        /**
         * Exception if Amazon Pay isin't installed
         */
        APP_NOT_FOUND
    }

    /**
     * These are key names for the error type and message, not error values.
     */
    companion object {
        val KEY_TYPE = "type"
        val KEY_ERROR_MESSAGE = "message"
    }
}
