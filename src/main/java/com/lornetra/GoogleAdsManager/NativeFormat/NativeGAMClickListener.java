package com.lornetra.GoogleAdsManager.NativeFormat;

import android.view.View;

import com.google.android.gms.internal.ads.zzbwm;

public final class NativeGAMClickListener implements View.OnClickListener {
  public final zzbwm customAd;

  @Override
  public void onClick(View view) {
    // A click on the media view is performed as a click on this ad's image asset. gamView is not
    // kept.
    NativeGamViewHelper.performAssetClick(this.customAd, NativeGamViewHelper.getImageAssetName(this.customAd));
  }

  public NativeGAMClickListener(NativeGAMView gamView, zzbwm customAd) {
    this.customAd = customAd;
  }
}
