// Stand-in: the ads SDK's ad lifecycle callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdFailedToLoad(LoadAdError error) {}

  public void onAdClicked() {}

  public void onAdImpression() {}

  public void onAdLoaded() {}
}
