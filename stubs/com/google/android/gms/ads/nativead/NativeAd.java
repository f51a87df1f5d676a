// Stand-in: holds the native ads' image asset type.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
  public abstract static class Image {
    public abstract Drawable getDrawable();
  }
}
