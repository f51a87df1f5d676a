// Stand-in: loads native ads of a custom format; with no ad network on this host every load fails as a network error.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.HashMap;
import java.util.Map;

public class AdLoader {
  private final String adUnitId;
  private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> formats;
  private final AdListener adListener;

  AdLoader(Builder builder) {
    adUnitId = builder.adUnitId;
    formats = new HashMap<>(builder.formats);
    adListener = builder.adListener;
  }

  public void loadAd(AdManagerAdRequest request) {
    if (formats.isEmpty()) {
      throw new IllegalStateException("No ad format was requested for " + adUnitId);
    }
    new Handler(Looper.getMainLooper()).post(() -> {
      if (adListener != null) {
        adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NETWORK_ERROR, "No ad network on this host"));
      }
    });
  }

  public static class Builder {
    private final String adUnitId;
    private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> formats = new HashMap<>();
    private AdListener adListener;

    public Builder(Context context, String adUnitId) {
      this.adUnitId = adUnitId;
    }

    public Builder forCustomFormatAd(String formatId, NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
        NativeCustomFormatAd.OnCustomClickListener clickListener) {
      // The click listener is dropped, unlike the ads SDK, which calls it when a custom-format ad
      // is clicked, so no click is ever reported here.
      formats.put(formatId, loadedListener);
      return this;
    }

    public Builder withAdListener(AdListener listener) {
      adListener = listener;
      return this;
    }

    public AdLoader build() {
      return new AdLoader(this);
    }
  }
}
