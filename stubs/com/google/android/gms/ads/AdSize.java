// Stand-in: an ad slot's size in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
  public static final AdSize BANNER = new AdSize(320, 50);
  public static final AdSize LARGE_BANNER = new AdSize(320, 100);
  public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

  private final int width;
  private final int height;

  public AdSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  /** The given width, and at most the screen's height in the current orientation. */
  public static AdSize getCurrentOrientationInlineAdaptiveBannerAdSize(Context context, int width) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return new AdSize(width, (int) (metrics.heightPixels / metrics.density));
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  @Override
  public String toString() {
    return width + "x" + height;
  }
}
