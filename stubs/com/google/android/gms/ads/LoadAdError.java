// Stand-in: why an ad request failed.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
  /** No ad network answers on this host. */
  public static final int ERROR_CODE_NETWORK_ERROR = 2;

  public LoadAdError(int code, String message) {
    super(code, message);
  }
}
