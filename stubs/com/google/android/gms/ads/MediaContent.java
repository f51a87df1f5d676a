// Stand-in: a native ad's media (video or image).
package com.google.android.gms.ads;

public interface MediaContent {
  boolean hasVideoContent();

  VideoController getVideoController();
}
