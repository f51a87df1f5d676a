/*
 * Binds carousel slides into a ViewPager2, loads each slide's image with Coil, and reports clicks
 * to JavaScript as onSliderImageClick on the view's id. The handler and auto-scroll runnable are
 * shared with the owning CarouselView and PageChangeListener, so a click can postpone the next
 * auto scroll. In infinite mode the pager positions run far past the slide count and are folded
 * back with a modulo.
 */
package com.lornetra.carousel;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import coil3.SingletonImageLoader;
import coil3.request.ImageRequest;
import coil3.request.ImageRequests_androidKt;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.lornetra.R;

import java.util.List;

public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.SlideViewHolder> {
  /**
   * Package-visible because PageChangeListener reads its size to fold pager positions.
   */
  final List<CarouselItem> slides;
  private final ViewPager2 viewPager;
  private final ThemedReactContext context;
  private final Handler handler;
  private final CarouselView.AutoScrollRunnable autoScrollRunnable;
  private final Integer timeDelay;
  private final Boolean infiniteScroll;
  private final int viewId;

  public CarouselAdapter(List<CarouselItem> slides, ViewPager2 viewPager, ThemedReactContext context, Handler handler,
                         CarouselView.AutoScrollRunnable autoScrollRunnable, Integer timeDelay, Boolean infiniteScroll, int viewId) {
    this.slides = slides;
    this.viewPager = viewPager;
    this.context = context;
    this.handler = handler;
    this.autoScrollRunnable = autoScrollRunnable;
    this.timeDelay = timeDelay;
    this.infiniteScroll = infiniteScroll;
    this.viewId = viewId;
  }

  @NonNull
  @Override
  public SlideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new SlideViewHolder(LayoutInflater.from(context).inflate(R.layout.slide_item_container, parent, false));
  }

  @Override
  public void onBindViewHolder(@NonNull SlideViewHolder holder, int position) {
    // With 3 slides, pager position 7 binds slide 7 % 3 = 1.
    CarouselItem item = slides.get(position % slides.size());
    ImageRequest request = ImageRequests_androidKt.target(new ImageRequest.Builder(context).data(item.imageUrl), holder.imageView).build();
    SingletonImageLoader.get(context).enqueue(request);
    // The position is read at click time, because a recycled holder may since have been bound to
    // another position.
    holder.imageView.setOnClickListener(v -> onSlideClick(holder.getBindingAdapterPosition()));
  }

  /**
   * A slide peeking at the side is brought to the centre first; only the centred slide reports a
   * click, and a pending auto scroll waits a full delay again.
   */
  private void onSlideClick(int position) {
    if (position == RecyclerView.NO_POSITION) return;
    if (position != viewPager.getCurrentItem()) {
      viewPager.setCurrentItem(position);
      return;
    }
    // Only an auto scroll that is already pending is pushed back; a click never starts one.
    if (handler.hasCallbacks(autoScrollRunnable)) {
      handler.removeCallbacks(autoScrollRunnable);
      handler.postDelayed(autoScrollRunnable, timeDelay);
    }
    WritableMap event = Arguments.createMap();
    // Folded as in binding, so JavaScript always gets an index below the slide count.
    event.putInt("index", position % slides.size());
    context.getJSModule(RCTEventEmitter.class).receiveEvent(viewId, "onSliderImageClick", event);
  }

  /**
   * An infinite carousel repeats the slides without end, so the pager can keep moving in both
   * directions from its starting item.
   */
  @Override
  public int getItemCount() {
    // An empty list gives 0 even in infinite mode, which keeps the modulo in onBindViewHolder from
    // dividing by zero.
    return infiniteScroll && !slides.isEmpty() ? Integer.MAX_VALUE : slides.size();
  }

  static class SlideViewHolder extends RecyclerView.ViewHolder {
    final ImageView imageView;

    SlideViewHolder(View itemView) {
      super(itemView);
      imageView = itemView.findViewById(R.id.imageSlider);
    }
  }
}
