// Stand-in: the sign-in SDK's result callback.
package com.truecaller.android.sdk.oAuth;

public interface TcOAuthCallback {
  void onSuccess(TcOAuthData data);

  void onFailure(TcOAuthError error);

  void onVerificationRequired(TcOAuthError error);
}
