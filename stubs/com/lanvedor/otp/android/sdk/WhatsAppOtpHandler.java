// Stand-in (vendor SDK): asks the OTP client apps to send a code back to this app.
package com.lanvedor.otp.android.sdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.lanvedor.otp.android.sdk.enums.WhatsAppClientType;

public class WhatsAppOtpHandler {
  public static final String ACTION_OTP_REQUESTED = "com.lanvedor.otp.OTP_REQUESTED";
  public static final String EXTRA_CALLER_INFO = "_ci_";

  /** Sends the request to every client app; the pending intent tells the client who is asking. */
  public void sendOtpIntentToWhatsApp(Context context) {
    for (WhatsAppClientType client : WhatsAppClientType.values()) {
      sendOtpIntentToWhatsApp(context, client);
    }
  }

  /** Sends the request to one client app. */
  public void sendOtpIntentToWhatsApp(Context context, WhatsAppClientType client) {
    PendingIntent callerInfo = PendingIntent.getActivity(
        context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
    Intent intent = new Intent(ACTION_OTP_REQUESTED)
        .setPackage(client.packageName)
        .putExtra(EXTRA_CALLER_INFO, callerInfo);
    context.sendBroadcast(intent);
  }

  public boolean isWhatsAppInstalled(Context context, WhatsAppClientType client) {
    try {
      context.getPackageManager().getPackageInfo(client.packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }
}
