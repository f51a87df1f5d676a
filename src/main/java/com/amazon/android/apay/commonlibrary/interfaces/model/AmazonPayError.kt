/*
 * Defines a runtime exception with an error type and message that can also travel inside Intents
 * as a Parcelable. writeToParcel stores the message and then the type, and the Creator exposed as
 * the static CREATOR reads them back in that same order, so both must change together; the
 * optional throwable is never written, so it is dropped after parceling.
 */
package com.amazon.android.apay.commonlibrary.interfaces.model

import android.content.Intent
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

/**
 * Exceptions that extend the RuntimeException class.
 */
@Keep
class AmazonPayError : RuntimeException, Parcelable {

    val errorType: String
    val errorMessage: String
    val throwable: Throwable?


    constructor(errorType: String, errorMessage: String) : super(errorMessage) {
        this.errorType = errorType
        this.errorMessage = errorMessage
        this.throwable = null
    }

    constructor(errorType: String, errorMessage: String, throwable: Throwable?) : super(errorMessage) {
        this.errorType = errorType
        this.errorMessage = errorMessage
        this.throwable = throwable
    }

    /**
     * Returns null when the intent has no extras or no value under the "ERROR" key.
     */
    fun fromIntent(intent: Intent): AmazonPayError? {
        return intent.extras?.getParcelable("ERROR") as AmazonPayError?
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(errorMessage)
        out.writeString(errorType)
    }

    class Creator: Parcelable.Creator<AmazonPayError?> {
        override fun createFromParcel(parcel: Parcel): AmazonPayError? {
            val errorMessage: String? = parcel.readString()
            val errorType: String? = parcel.readString()
            return if (errorMessage != null && errorType != null) {
                AmazonPayError(errorType, errorMessage)
            } else {
                // If either string reads back as null, both fields become empty strings instead.
                AmazonPayError("", "")
            }
        }

        override fun newArray(size: Int): Array<AmazonPayError?> {
            return arrayOfNulls<AmazonPayError?>(size)
        }
    }


    companion object {
        @JvmField
        val CREATOR : Creator = Creator()
    }
}
