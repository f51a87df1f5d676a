/*
 * Renders a newly loaded custom-format native ad into a NativeGAMView and reports the load. On
 * load it records the response time, then destroys and detaches any previous ad. It builds a
 * full-size transparent container holding either a video MediaView or a static ImageView and
 * attaches it. Finally it records an impression and sends an onAdLoadedFunc event carrying the
 * view's size merged with the ad's event parameters.
 */
package com.lornetra.GoogleAdsManager.NativeFormat;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.Map;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class TemplateAdLoadedListener implements NativeCustomFormatAd.OnCustomFormatAdLoadedListener {
  public final NativeGAMView gamView;

  public TemplateAdLoadedListener(NativeGAMView gamView) {
    this.gamView = gamView;
  }

  public final void onCustomFormatAdLoaded(NativeCustomFormatAd customAd) {
    NativeGAMView gamView = this.gamView;
    long loadTime = System.currentTimeMillis();
    gamView.metrics.setResponseTime(loadTime);

    // The previous ad is destroyed before the reference is replaced, so the view holds only the
    // current ad.
    NativeCustomFormatAd existingAd = gamView.nativeAd;
    if (existingAd != null) {
      existingAd.destroy();
    }

    gamView.nativeAd = null;
    gamView.removeAllViews();
    gamView.nativeAd = customAd;
    FrameLayout mediaContainerView = new FrameLayout(gamView.getContext());
    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    mediaContainerView.setLayoutParams(frameLayoutParams);
    mediaContainerView.setBackgroundColor(Color.TRANSPARENT);
    // Descendants of the container cannot take focus.
    mediaContainerView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    MediaContent mediaContent = customAd.getMediaContent();

    // With no media content, or when it has no video, a static image asset is shown
    // instead. If the asset name, asset or drawable is missing, the container stays empty.
    if (mediaContent == null || !mediaContent.hasVideoContent()) {
      String imageKey = NativeGamViewHelper.INSTANCE.findImageAssetKey(customAd);
      ImageView imageView = null;
      if (imageKey != null) {
        NativeAd.Image imageAsset = customAd.getImage(imageKey);
        if (imageAsset != null) {
          Drawable imageDrawable = imageAsset.getDrawable();
          if (imageDrawable != null) {
            imageView = new ImageView(gamView.getContext());
            imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setClickable(true);
            imageView.setFocusable(true);
            imageView.setImageDrawable(imageDrawable);
            // Clicks on the image report the same asset key the image was loaded from.
            imageView.setOnClickListener(
                view -> NativeGamViewHelper.INSTANCE.recordAssetClick(customAd, imageKey));
          }
        }
      }

      if (imageView != null) {
        mediaContainerView.addView(imageView);
      }
    } else {
      MediaView mediaView = new MediaView(gamView.getContext());
      mediaView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      mediaView.setMediaContent(mediaContent);
      mediaView.setClickable(true);
      mediaView.setFocusable(true);
      // Clicks on the video report the helper's image asset key, not a video asset.
      mediaView.setOnClickListener(new NativeGAMClickListener(gamView, customAd));
      VideoController videoController = mediaContent.getVideoController();

      if (videoController != null) {
        videoController.setVideoLifecycleCallbacks(new NativeGAMVideoLifecycleCallbacks());
      }

      mediaContainerView.addView(mediaView);
    }

    // The view is cleared again right before attaching, so the container ends up as its only
    // child.
    gamView.removeAllViews();
    FrameLayout.LayoutParams adLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    gamView.addView(mediaContainerView, adLayoutParams);

    // The impression is recorded only after the container is attached.
    customAd.recordImpression();

    Pair[] pairs = new Pair[2];
    // Width and height are read as they are at this moment, so they are 0 before the view's first
    // layout.
    pairs[0] = new Pair<>("width", gamView.getWidth());
    pairs[1] = new Pair<>("height", gamView.getHeight());
    Map sizeParams = MapsKt.mapOf(pairs);
    Map params = gamView.buildEventParams(gamView.getAdSize(), null, null);
    // When a key is present in both maps, the merge takes the value from params; for example, a
    // width in params overrides the measured one.
    gamView.sendEvent("onAdLoadedFunc", MapsKt.plus(sizeParams, params));
  }
}
