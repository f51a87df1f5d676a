// Stand-in (vendor SDK): thrown when an OTP intent was not sent by one of the client apps.
package com.lanvedor.otp.android.sdk.exceptions;

public class InvalidWhatsAppOtpIntentException extends Exception {
  public InvalidWhatsAppOtpIntentException(String message) {
    super(message);
  }
}
