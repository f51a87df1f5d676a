// Stand-in (vendor SDK): reads the OTP code from an intent sent by one of the client apps.
package com.lanvedor.otp.android.sdk;

import android.app.PendingIntent;
import android.content.Intent;

import com.lanvedor.otp.android.sdk.enums.WhatsAppClientType;
import com.lanvedor.otp.android.sdk.enums.WhatsAppOtpError;
import com.lanvedor.otp.android.sdk.exceptions.InvalidWhatsAppOtpIntentException;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class WhatsAppOtpIncomingIntentHandler {
  public static final String ACTION_OTP_RETRIEVED = "com.lanvedor.otp.OTP_RETRIEVED";
  public static final String EXTRA_CODE = "code";

  /** The code (null when absent), or an exception when no client app sent the intent. */
  public static String getOtpCode(Intent intent) throws InvalidWhatsAppOtpIntentException {
    PendingIntent callerInfo = intent.getParcelableExtra(WhatsAppOtpHandler.EXTRA_CALLER_INFO);
    String sender = callerInfo == null ? null : callerInfo.getCreatorPackage();
    for (WhatsAppClientType client : WhatsAppClientType.values()) {
      if (client.packageName.equals(sender)) {
        return intent.getStringExtra(EXTRA_CODE);
      }
    }
    throw new InvalidWhatsAppOtpIntentException(
        "Intent was not sent by an OTP client app: " + sender);
  }

  /** Hands the code (null when absent) to onCode, or an error when a client app didn't send it. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  public void processOtpCode(Intent intent, Consumer onCode, BiConsumer onError) {
    try {
      onCode.accept(getOtpCode(intent));
    } catch (InvalidWhatsAppOtpIntentException e) {
      onError.accept(WhatsAppOtpError.INTENT_IS_NOT_FROM_WHATSAPP, e);
    } catch (Exception e) {
      onError.accept(WhatsAppOtpError.GENERIC_EXCEPTION, e);
    }
  }
}
