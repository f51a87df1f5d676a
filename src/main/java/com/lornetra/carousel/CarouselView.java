/*
 * A LinearLayout that holds a ViewPager2 carousel together with the settings the carousel is built
 * from. CarouselManager writes settings through the setters and then calls setInfiniteScroll,
 * which inflates the layout and builds the pager from those settings. Size settings are converted
 * from dp to pixels when they are set. A shared Handler posts AutoScrollRunnable after timeDelay
 * milliseconds to advance one page. The same handler and runnable are also passed to
 * CarouselAdapter.
 */
package com.lornetra.carousel;

import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.CompositePageTransformer;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.react.uimanager.ThemedReactContext;
import com.lornetra.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarouselView extends LinearLayout {
  public Handler handler = new Handler();
  public ThemedReactContext themedReactContext;
  public JSONArray images = new JSONArray();
  public Integer marginBetweenCards = 10;
  public Integer timeDelay = 3000;
  public Boolean autoPlay = false;
  public Boolean pauseAutoScroll = false;
  public Boolean infiniteScroll = true;
  public Integer endPadding = 0;
  public Integer startPadding = 0;
  public String pagerConfig;
  public ViewPager2 viewPager;
  public AutoScrollRunnable autoScrollRunnable = new AutoScrollRunnable();
  
  public CarouselView(ThemedReactContext context) {
    super(context);
    themedReactContext = context;
  }
  
  /**
   * Scales by densityDpi divided by 160 (DENSITY_DEFAULT). For example, at 480 dpi, 10 dp becomes
   * 30 px.
   */
  public final float dpToPx(float dp) {
    float density = themedReactContext.getResources().getDisplayMetrics().densityDpi;
    
    return dp * (density / DisplayMetrics.DENSITY_DEFAULT);
  }
  
  public void setAutoPlay(Boolean autoPlay) {
    this.autoPlay = autoPlay;
  }
  
  public void setEndPadding(Integer endPadding) {
    // intValue truncates toward zero, so 10.7 px becomes 10.
    this.endPadding = ((Integer) (new Float(dpToPx(endPadding))).intValue());
  }
  
  public void setImages(JSONArray images) {
    this.images = images;
  }
  
  /**
   * This builds the whole pager from images, paddings, margin, delay and autoPlay as they are set
   * now. Each call replaces the pager built before.
   */
  public void setInfiniteScroll(Boolean infiniteScroll) {
    this.infiniteScroll = infiniteScroll;
    // Cancels any pending advance meant for the old pager before that pager is removed.
    handler.removeCallbacks(autoScrollRunnable);
    removeAllViews();
    View.inflate(themedReactContext, R.layout.carousel_layout, this);
    viewPager = findViewById(R.id.viewPagerImageSlider);
    final List<CarouselItem> slides = new ArrayList<>();
    Integer size = images.length();
    
    // With no images, the freshly inflated pager is left with no adapter and no auto-scroll.
    if (size == 0) {
      return;
    }
    
    // If an entry is not an object, parsing stops there; a bad entry at index 2 leaves slides 0
    // and 1.
    try {
      for (int i = 0; i < size; i++) {
        slides.add(new CarouselItem(images.getJSONObject(i)));
      }
    } catch (Exception e) {
      // keep the slides parsed so far
    }
    
    final int id = getId();
    
    viewPager.setAdapter(new CarouselAdapter(slides, viewPager, themedReactContext, handler, autoScrollRunnable, timeDelay, this.infiniteScroll, id));
    // Turning off clipping lets neighbouring cards show inside the start and end padding.
    viewPager.setClipToPadding(false);
    viewPager.setClipChildren(false);
    viewPager.setPaddingRelative(startPadding, 0, endPadding, 0);
    viewPager.setOffscreenPageLimit(3);
    // The first child is ViewPager2's internal RecyclerView; this turns off its overscroll effect.
    viewPager.getChildAt(0).setOverScrollMode(View.OVER_SCROLL_NEVER);
    // Opens at item size * 5 without animation, for example item 20 for four images.
    viewPager.setCurrentItem(size * 5, false);
    CompositePageTransformer transformer = new CompositePageTransformer();
    ViewPager2.PageTransformer pageTransformer = new MarginPageTransformer(marginBetweenCards);
    transformer.addTransformer(pageTransformer);
    viewPager.setPageTransformer(transformer);
    // Auto-scroll starts only when autoPlay is true and auto-scroll is not paused.
    if (autoPlay && !pauseAutoScroll) {
      handler.postDelayed(autoScrollRunnable, timeDelay);
    }
    // Each rebuild inflates a new ViewPager2, so listeners do not pile up on a single pager.
    viewPager.registerOnPageChangeCallback(new PageChangeListener(this, id));
  }
  
  public void setMarginBetweenTwoCard(Integer marginBetweenTwoCard) {
    this.marginBetweenCards = ((Integer) (new Float(dpToPx(marginBetweenTwoCard))).intValue());
  }
  
  public void setPauseAutoScroll(Boolean pauseAutoScroll) {
    this.pauseAutoScroll = pauseAutoScroll;
    
    handler.removeCallbacks(autoScrollRunnable);
    // viewPager is null before the first build, and this check keeps the runnable from running
    // against it. Resuming waits a full timeDelay again.
    if (!pauseAutoScroll && autoPlay && viewPager != null) {
      handler.postDelayed(autoScrollRunnable, timeDelay);
    }
  }
  
  public void setStartPadding(Integer startPadding) {
    this.startPadding = ((Integer) (new Float(dpToPx(startPadding))).intValue());
  }
  
  public void setTimeDelay(Integer timeDelay) {
    this.timeDelay = timeDelay;
  }
  
  public final class AutoScrollRunnable implements Runnable {
    @Override
    public final void run() {
      // Advances one page with smooth scrolling. The runnable does not post itself again.
      viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }
  }
}
