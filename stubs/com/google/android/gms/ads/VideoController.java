// Stand-in: controls a native ad's video and reports its lifecycle.
package com.google.android.gms.ads;

public final class VideoController {
  private VideoLifecycleCallbacks callbacks;

  /**
   * Stored but never called, unlike the real controller, which reports video events.
   */
  public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  public abstract static class VideoLifecycleCallbacks {}
}
