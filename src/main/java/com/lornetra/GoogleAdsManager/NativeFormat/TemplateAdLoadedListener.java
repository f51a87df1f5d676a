package com.lornetra.GoogleAdsManager.NativeFormat;

import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.internal.client.zzfe;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.google.android.gms.internal.ads.zzbjv;
import com.google.android.gms.internal.ads.zzbks;
import com.google.android.gms.internal.ads.zzbwh;
import com.google.android.gms.internal.ads.zzbwm;
import com.google.android.gms.internal.ads.zzgqp;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Renders a loaded custom-format ad into the NativeGAMView, replacing any previous ad, then sends
 * onAdLoadedFunc.
 */
public final class TemplateAdLoadedListener implements NativeCustomFormatAd.OnCustomFormatAdLoadedListener {
  public final NativeGAMView gamView;

  public TemplateAdLoadedListener(NativeGAMView gamView) {
    this.gamView = gamView;
  }

  public final void onCustomFormatAdLoaded(zzbwm customAd) {
    zzbks underlyingAd = customAd.a;
    NativeGAMView gamView = this.gamView;
    // The load time is stamped before the old ad is released and the new views are built.
    long loadTime = System.currentTimeMillis();
    gamView.metrics.loadTimeMillis = loadTime;

    zzbwm existingAd = gamView.nativeAd;
    if (existingAd != null) {
      // A RemoteException from the previous ad is swallowed, so it never blocks showing the new
      // one.
      try {
        existingAd.a.zzl();
      } catch (RemoteException exception) {
        zzgqp ignored = zzo.a;
      }
    }

    gamView.nativeAd = null;
    gamView.removeAllViews();
    gamView.nativeAd = customAd;
    FrameLayout mediaContainerView = new FrameLayout(gamView.getContext());
    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(-1, -1);
    mediaContainerView.setLayoutParams(frameLayoutParams);
    mediaContainerView.setBackgroundColor(0);
    mediaContainerView.setDescendantFocusability(393216);
    zzfe mediaContent = null;

    try {
      if (underlyingAd.zzs() != null) {
        mediaContent = new zzfe(underlyingAd.zzs(), underlyingAd);
      }
    } catch (RemoteException exception) {
      zzgqp ignored = zzo.a;
    }

    // With no media content, or when its a() check is false, a static image asset is shown
    // instead. If the asset name, asset or drawable is missing, the container stays empty.
    if (mediaContent == null || !mediaContent.a()) {
      String imageKey = NativeGamViewHelper.getImageAssetName(customAd);
      ImageView imageView = null;
      if (imageKey != null) {
        zzbwh imageAsset = customAd.a(imageKey);
        if (imageAsset != null) {
          Drawable imageDrawable = imageAsset.c;
          if (imageDrawable != null) {
            imageView = new ImageView(gamView.getContext());
            imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setClickable(true);
            imageView.setFocusable(true);
            imageView.setImageDrawable(imageDrawable);
            imageView.setOnClickListener(
                new com.google.android.material.snackbar.a_2(gamView, customAd, imageKey));
          }
        }
      }

      if (imageView != null) {
        mediaContainerView.addView(imageView);
      }
    } else {
      MediaView mediaView = new MediaView(gamView.getContext());
      mediaView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
      mediaView.setMediaContent(mediaContent);
      mediaView.setClickable(true);
      mediaView.setFocusable(true);
      mediaView.setOnClickListener(new NativeGAMClickListener(gamView, customAd));
      VideoController videoController = mediaContent.b;

      // RemoteExceptions here are swallowed, so the media view is still attached even if the video
      // setup fails.
      try {
        zzbjv videoContent = mediaContent.a;
        if (videoContent.zzj() != null) {
          videoController.b(videoContent.zzj());
        }
      } catch (RemoteException exception) {
        zzgqp ignored = zzo.a;
      }

      if (videoController != null) {
        videoController.a(new NativeGAMView$createVideoView$1$2());
      }

      mediaContainerView.addView(mediaView);
    }

    gamView.removeAllViews();
    FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(-1, -1);
    gamView.addView(mediaContainerView, adLayoutParams);

    try {
      underlyingAd.zzj();
    } catch (RemoteException exception) {
      zzgqp ignored = zzo.a;
    }

    // Width and height are read after the container is added but before any new layout pass, so
    // they can be 0 if the view has not been laid out yet.
    Pair[] pairs = new Pair[2];
    pairs[0] = new Pair<>("width", gamView.getWidth());
    pairs[1] = new Pair<>("height", gamView.getHeight());
    Map sizeParams = MapsKt.h(pairs);
    Map params = gamView.buildEventParams(gamView.getAdSize(), null, null);
    gamView.sendEvent("onAdLoadedFunc", MapsKt.j(sizeParams, params));
  }
}
