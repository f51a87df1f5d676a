/*
 * Click handler that records a click on the custom-format ad, using the image asset key the helper
 * finds for that ad as the clicked asset.
 */
package com.lornetra.GoogleAdsManager.NativeFormat;

import android.view.View;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

public final class NativeGAMClickListener implements View.OnClickListener {
  public final NativeCustomFormatAd customAd;

  @Override
  public void onClick(View view) {
    NativeGamViewHelper.INSTANCE.recordAssetClick(this.customAd, NativeGamViewHelper.INSTANCE.findImageAssetKey(this.customAd));
  }

  public NativeGAMClickListener(NativeGAMView gamView, NativeCustomFormatAd customAd) {
    this.customAd = customAd;
  }
}
