// Stand-in: the sign-in SDK's settings: the callback and the consent screen's look.
package com.truecaller.android.sdk.oAuth;

import android.content.Context;

public final class TcSdkOptions {
  final Context context;
  final TcOAuthCallback callback;

  TcSdkOptions(Builder builder) {
    context = builder.context;
    callback = builder.callback;
  }

  public static final class Builder {
    private final Context context;
    private final TcOAuthCallback callback;
    private int buttonColor;
    private int buttonTextColor;
    private int loginTextPrefix;
    private int ctaText;
    private int buttonShapeOptions;
    private int footerType;
    private int consentTitleOption;
    private int sdkOptions;

    public Builder(Context context, TcOAuthCallback callback) {
      this.context = context.getApplicationContext();
      this.callback = callback;
    }

    public Builder buttonColor(int color) { buttonColor = color; return this; }

    public Builder buttonTextColor(int color) { buttonTextColor = color; return this; }

    public Builder loginTextPrefix(int prefix) { loginTextPrefix = prefix; return this; }

    public Builder ctaText(int text) { ctaText = text; return this; }

    public Builder buttonShapeOptions(int shape) { buttonShapeOptions = shape; return this; }

    public Builder footerType(int type) { footerType = type; return this; }

    public Builder consentTitleOption(int option) { consentTitleOption = option; return this; }

    public Builder sdkOptions(int options) { sdkOptions = options; return this; }

    public TcSdkOptions build() {
      return new TcSdkOptions(this);
    }
  }
}
