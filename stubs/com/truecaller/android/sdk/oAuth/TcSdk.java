// Stand-in: the sign-in SDK's OAuth flow, with no sign-in service behind it: the request goes out through the
// app's launcher and only a result that carries a code and the same state counts as signed in.
package com.truecaller.android.sdk.oAuth;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

public final class TcSdk {
  /** The request the sign-in app answers. */
  public static final String ACTION_AUTHORIZE = "com.truecaller.android.sdk.oAuth.AUTHORIZE";
  public static final String EXTRA_CODE_CHALLENGE = "code_challenge";
  public static final String EXTRA_STATE = "state";
  public static final String EXTRA_SCOPES = "scopes";
  public static final String EXTRA_AUTHORIZATION_CODE = "authorization_code";

  private static TcSdk instance;

  private final TcSdkOptions options;
  private String codeChallenge;
  private String oAuthState;
  private String[] scopes = new String[0];

  private TcSdk(TcSdkOptions options) {
    this.options = options;
  }

  public static void init(TcSdkOptions options) {
    instance = new TcSdk(options);
  }

  public static TcSdk getInstance() {
    return instance;
  }

  /** Usable only when an installed app answers the sign-in request. */
  public boolean isOAuthFlowUsable() {
    return new Intent(ACTION_AUTHORIZE).resolveActivity(options.context.getPackageManager()) != null;
  }

  public void setCodeChallenge(String codeChallenge) {
    this.codeChallenge = codeChallenge;
  }

  public void setOAuthState(String state) {
    oAuthState = state;
  }

  public void setOAuthScopes(String[] scopes) {
    this.scopes = scopes.clone();
  }

  public void getAuthorizationCode(FragmentActivity activity, ActivityResultLauncher<Intent> launcher) {
    if (codeChallenge == null || oAuthState == null) {
      throw new IllegalStateException("Code challenge and state must be set before asking for a code");
    }
    launcher.launch(new Intent(ACTION_AUTHORIZE)
        .putExtra(EXTRA_CODE_CHALLENGE, codeChallenge)
        .putExtra(EXTRA_STATE, oAuthState)
        .putExtra(EXTRA_SCOPES, scopes));
  }

  /** The launcher's result: a code with the request's own state signs in; anything else is a cancelled flow. */
  public void onActivityResultObtained(FragmentActivity activity, int resultCode, Intent data) {
    String code = data == null ? null : data.getStringExtra(EXTRA_AUTHORIZATION_CODE);
    if (resultCode != Activity.RESULT_OK || code == null) {
      options.callback.onFailure(new TcOAuthError(TcOAuthError.USER_CANCELLED, "User cancelled the sign-in"));
    } else if (oAuthState == null || !oAuthState.equals(data.getStringExtra(EXTRA_STATE))) {
      options.callback.onFailure(new TcOAuthError(TcOAuthError.STATE_MISMATCH, "State does not match the request"));
    } else {
      options.callback.onSuccess(new TcOAuthData(code, oAuthState));
    }
  }
}
