// Stand-in: a native ad of a custom format, read asset by asset.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.MediaContent;

import java.util.List;

public interface NativeCustomFormatAd {
  List<String> getAvailableAssetNames();

  NativeAd.Image getImage(String assetName);

  MediaContent getMediaContent();

  void performClick(String assetName);

  void recordImpression();

  void destroy();

  interface OnCustomFormatAdLoadedListener {
    void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
  }

  interface OnCustomClickListener {
    void onCustomClick(NativeCustomFormatAd ad, String assetName);
  }
}
