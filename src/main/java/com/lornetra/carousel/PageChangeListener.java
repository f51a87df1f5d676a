/*
 * Registered on the CarouselView's pager, it reads that view's fields directly, including the
 * shared handler and runnable.
 */
package com.lornetra.carousel;

import androidx.viewpager2.widget.ViewPager2;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

/**
 * Reports each newly selected slide to JavaScript and schedules the next auto scroll from it.
 */
public class PageChangeListener extends ViewPager2.OnPageChangeCallback {
  private final CarouselView carouselView;
  private final int viewId;

  public PageChangeListener(CarouselView carouselView, int viewId) {
    this.carouselView = carouselView;
    this.viewId = viewId;
  }

  @Override
  public void onPageSelected(int position) {
    WritableMap event = Arguments.createMap();
    // Folds the pager position into a slide index: with 4 slides, position 10 is reported as 2.
    event.putInt("index", position % ((CarouselAdapter) carouselView.viewPager.getAdapter()).slides.size());
    carouselView.themedReactContext.getJSModule(RCTEventEmitter.class).receiveEvent(viewId, "onSliderImageChange", event);
    if (carouselView.autoPlay && !carouselView.pauseAutoScroll) {
      // Removing the runnable first keeps a single auto scroll pending, timed a full delay from
      // this selection.
      carouselView.handler.removeCallbacks(carouselView.autoScrollRunnable);
      carouselView.handler.postDelayed(carouselView.autoScrollRunnable, carouselView.timeDelay);
    }
  }
}
