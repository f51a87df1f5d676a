// Stand-in: why the sign-in did not complete.
package com.truecaller.android.sdk.oAuth;

public final class TcOAuthError {
  public static final int USER_CANCELLED = 2;
  public static final int STATE_MISMATCH = 3;

  private final int errorCode;
  private final String errorMessage;

  public TcOAuthError(int errorCode, String errorMessage) {
    this.errorCode = errorCode;
    this.errorMessage = errorMessage;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorMessage() {
    return errorMessage;
  }
}
