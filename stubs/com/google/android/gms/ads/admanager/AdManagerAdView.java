// Stand-in: a banner ad view; with no ad network on this host every load fails as a network error.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;

public final class AdManagerAdView extends ViewGroup {
  private String adUnitId = "";
  private AdSize[] adSizes = new AdSize[0];
  private AdListener adListener;
  private OnPaidEventListener onPaidEventListener;
  private ResponseInfo responseInfo;

  public AdManagerAdView(Context context) {
    super(context);
  }

  public String getAdUnitId() {
    return adUnitId;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setAdSize(AdSize adSize) {
    adSizes = new AdSize[] {adSize};
  }

  public void setAdSizes(AdSize... adSizes) {
    this.adSizes = adSizes.clone();
  }

  public AdSize getAdSize() {
    return adSizes.length > 0 ? adSizes[0] : null;
  }

  public AdListener getAdListener() {
    return adListener;
  }

  public void setAdListener(AdListener adListener) {
    this.adListener = adListener;
  }

  public void setOnPaidEventListener(OnPaidEventListener listener) {
    onPaidEventListener = listener;
  }

  /**
   * Always null here, since no load ever sets the field; the real view returns the response info
   * after a load.
   */
  public ResponseInfo getResponseInfo() {
    return responseInfo;
  }

  /**
   * Never requests an ad: once the unit ID and size checks pass, it always posts a network-error
   * failure to the listener on the main thread, whereas the real SDK fetches an ad and can call
   * onAdLoaded.
   */
  public void loadAd(AdManagerAdRequest request) {
    if (adUnitId == null || adUnitId.isEmpty()) {
      throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
    }
    if (adSizes.length == 0) {
      throw new IllegalStateException("The ad size must be set before loadAd is called.");
    }
    new Handler(Looper.getMainLooper()).post(() -> {
      if (adListener != null) {
        adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NETWORK_ERROR, "No ad network on this host"));
      }
    });
  }

  public void destroy() {
    adListener = null;
    onPaidEventListener = null;
    removeAllViews();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      child.layout(0, 0, right - left, bottom - top);
    }
  }
}
