package com.lanvedor.otp.android.sdk.enums;

public enum WhatsAppClientType {

  /**
   * Each constant holds the Android package name of one client app, kept in packageName.
   */
  CONSUMER("com.lanvedor"),
  BUSINESS("com.lanvedor.w4b");

  /**
   * Package name passed to the constructor; final, so it is fixed per constant.
   */
  public final String packageName;

  WhatsAppClientType(String packageName) {
    this.packageName = packageName;
  }
}
