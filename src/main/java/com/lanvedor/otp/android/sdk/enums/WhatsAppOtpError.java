/*
 * Three error constants: intent from the wrong source, no code received, and any other exception.
 */
package com.lanvedor.otp.android.sdk.enums;

public enum WhatsAppOtpError {

  INTENT_IS_NOT_FROM_WHATSAPP,
  OTP_CODE_NOT_RECEIVED,
  GENERIC_EXCEPTION
}
