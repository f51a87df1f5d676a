package com.lanvedor.otp.android.sdk.enums;

public enum WhatsAppClientType {

  /**
   * Each constant holds the Android package name of one client app, kept in field a.
   */
  CONSUMER("com.lanvedor"),
  BUSINESS("com.lanvedor.w4b");

  /**
   * Package name passed to the constructor; final, so it is fixed per constant.
   */
  public final String a;

  WhatsAppClientType(String a) {
    this.a = a;
  }
}
