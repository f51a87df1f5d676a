/*
 * Remeasures a NativeGAMView with EXACTLY specs at its current width and height, then lays it out
 * at its existing bounds, so its children are resized without the view moving.
 */
package com.lornetra.GoogleAdsManager.NativeFormat;

import android.view.View;

public final class LayoutRelayoutTask implements Runnable {
  public final NativeGAMView gamView;

  public LayoutRelayoutTask(NativeGAMView gamView) {
    this.gamView = gamView;
  }

  @Override
  public final void run() {
    gamView.measure(
        View.MeasureSpec.makeMeasureSpec(gamView.getWidth(), View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(gamView.getHeight(), View.MeasureSpec.EXACTLY)
    );

    gamView.layout(
        gamView.getLeft(),
        gamView.getTop(),
        gamView.getRight(),
        gamView.getBottom()
    );
  }
}
