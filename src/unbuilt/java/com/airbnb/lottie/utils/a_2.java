/*
 * Thin static wrappers, each forwarding one call to a newer Android API: sign display on an ICU
 * DecimalFormat, building and attaching RenderEffect chains, picture-in-picture auto-entry,
 * rounded display corners and package checksum requests. The methods hold no state and can be
 * called in any order, but each needs a platform level that offers the wrapped API.
 */
package com.airbnb.lottie.utils;

import android.app.PictureInPictureParams;
import android.content.pm.PackageManager;
import android.graphics.BlendMode;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.icu.text.DecimalFormat;
import android.view.RoundedCorner;
import android.view.WindowInsets;

import com.google.ads.interactivemedia.v3.internal.zzjx;
import com.google.android.gms.internal.pal.zzfi;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

/**
 * Static wrappers around newer platform APIs.
 */
public abstract class a_2 {
  /**
   * With true, positive numbers and zero get a leading plus sign, so 5 is formatted as +5; w turns
   * this back off.
   */
  public static void B(DecimalFormat decimalFormat) {
    decimalFormat.setSignAlwaysShown(true);
  }

  public static void w(DecimalFormat decimalFormat) {
    decimalFormat.setSignAlwaysShown(false);
  }

  public static void v(RenderNode node, RenderEffect effect) {
    node.setRenderEffect(effect);
  }

  /**
   * The first argument becomes the platform's destination layer, and the second is drawn over it
   * with SRC_OVER.
   */
  public static RenderEffect l(RenderEffect src, RenderEffect dst) {
    return RenderEffect.createBlendModeEffect(src, dst, BlendMode.SRC_OVER);
  }

  /**
   * A zero offset passes the input through unshifted; e does the same for the node's own content.
   */
  public static RenderEffect k(RenderEffect input) {
    return RenderEffect.createOffsetEffect(0, 0, input);
  }

  public static RenderEffect e() {
    return RenderEffect.createOffsetEffect(0, 0);
  }

  /**
   * MIRROR reflects edge pixels past the bounds, whereas f and z treat them as transparent and g
   * repeats the edge.
   */
  public static RenderEffect C(float sigmaX, float sigmaY) {
    return RenderEffect.createBlurEffect(sigmaX, sigmaY, Shader.TileMode.MIRROR);
  }

  public static RenderEffect f(float sigmaX, float sigmaY) {
    return RenderEffect.createBlurEffect(sigmaX, sigmaY, Shader.TileMode.DECAL);
  }

  public static RenderEffect z(
      float sigmaX,
      float sigmaY,
      RenderEffect input
  ) {
    return RenderEffect.createBlurEffect(sigmaX, sigmaY, input, Shader.TileMode.DECAL);
  }

  public static RenderEffect g(
      float sigmaX,
      float sigmaY,
      RenderEffect input
  ) {
    return RenderEffect.createBlurEffect(sigmaX, sigmaY, input, Shader.TileMode.CLAMP);
  }

  public static void s(PictureInPictureParams.Builder builder, boolean value) {
    builder.setAutoEnterEnabled(value);
  }

  /**
   * Only the base APK is checksummed, since false leaves out splits. The list goes where the
   * platform takes trusted installer certificates, and results arrive later through the listener.
   */
  public static void t(PackageManager packageManager,
      String packageName,
      ArrayList checksum,
      zzjx listener)
      throws PackageManager.NameNotFoundException, CertificateEncodingException {
    // 8: whole-file SHA-256 checksum
    packageManager.requestChecksums(packageName, false,
        8, checksum,
        listener);
  }

  /**
   * Null when the display reports no rounded corner at that position.
   */
  public static RoundedCorner A(WindowInsets windowInsets) {
    return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
  }

  public static RoundedCorner q(WindowInsets windowInsets) {
    return windowInsets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
  }

  public static void u(
      PackageManager packageManager,
      String packageName,
      ArrayList trustedInstallers,
      zzfi listener) throws PackageManager.NameNotFoundException, CertificateEncodingException {
    // 8: whole-file SHA-256 checksum
    packageManager.requestChecksums(packageName,
        false,
        8,
        trustedInstallers,
        listener);
  }
};
