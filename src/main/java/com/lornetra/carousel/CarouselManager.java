/*
 * Connects the React Native view named RCTCarouselView to CarouselView. Props from JavaScript
 * arrive through the @ReactProp setters, which ignore null values and store converted values on
 * the view. The images prop is turned from bridge arrays and maps into org.json objects by two
 * converters that call each other for nested values. After each props transaction, a string built
 * from the pager's build inputs is compared with the one kept on the view, and only a change
 * rebuilds the pager. Two direct events, onSliderImageClick and onSliderImageChange, are
 * registered.
 */
package com.lornetra.carousel;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarouselManager extends SimpleViewManager<CarouselView> {
  private static final String REACT_CLASS = "RCTCarouselView";
  
  /**
   * Copies elements in order and recurses into nested maps and arrays. Null elements are dropped,
   * so later indexes shift down: [a, null, b] becomes [a, b]. Numbers are always read as doubles,
   * so 3 becomes 3.0.
   */
  private static JSONArray convertArrayToJson(ReadableArray array) throws JSONException {
    JSONArray result = new JSONArray();
    
    for (int i = 0; i < array.size(); i++) {
      switch (array.getType(i)) {
        case Null:
          continue;
        case Boolean:
          result.put(array.getBoolean(i));
          continue;
        case Number:
          result.put(array.getDouble(i));
          continue;
        case String:
          result.put(array.getString(i));
          continue;
        case Map:
          result.put(convertMapToJson(array.getMap(i)));
          continue;
        case Array:
          result.put(convertArrayToJson(array.getArray(i)));
          continue;
      }
    }
    
    return result;
  }
  
  /**
   * Unlike the array converter, this keeps null values as JSONObject.NULL, so the key stays
   * present. JSONObject.put throws JSONException for NaN or infinite doubles, and that exception
   * propagates to the caller.
   */
  private static JSONObject convertMapToJson(ReadableMap readableMap) throws JSONException {
    JSONObject object = new JSONObject();
    ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
    
    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      
      switch (readableMap.getType(key)) {
        case Null:
          object.put(key, JSONObject.NULL);
          continue;
        case Boolean:
          object.put(key, readableMap.getBoolean(key));
          continue;
        case Number:
          object.put(key, readableMap.getDouble(key));
          continue;
        case String:
          object.put(key, readableMap.getString(key));
          continue;
        case Map:
          object.put(key, convertMapToJson(readableMap.getMap(key)));
          continue;
        case Array:
          object.put(key, convertArrayToJson(readableMap.getArray(key)));
          continue;
      }
    }
    
    return object;
  }
  
  @Override
  public Map getExportedCustomDirectEventTypeConstants() {
    // Each event's registrationName equals its event name, so JavaScript handles it through a prop
    // of the same name.
    Map<String, Map<String, String>> map = new HashMap<>();
    
    map.put("onSliderImageClick", MapBuilder.of("registrationName", "onSliderImageClick"));
    map.put("onSliderImageChange", MapBuilder.of("registrationName", "onSliderImageChange"));
    
    return map;
  }
  
  @ReactProp(name = "autoPlay")
  public void setAutoPlay(CarouselView carouselView, Boolean value) {
    if (value != null) {
      carouselView.setAutoPlay(value);
    }
  }
  
  @ReactProp(name = "endPadding")
  public void setEndPadding(CarouselView carouselView, Integer value) {
    if (value != null) {
      carouselView.setEndPadding(value);
    }
  }
  
  @ReactProp(name = "images")
  public void setImages(CarouselView carouselView, ReadableArray images) {
    try {
      // Any failure during conversion replaces the whole list with an empty array, and the next
      // rebuild then shows no slides. This includes a null array, whose size call throws.
      carouselView.setImages(convertArrayToJson(images));
    } catch (Exception e) {
      carouselView.setImages(new JSONArray());
    }
  }
  
  @ReactProp(name = "infiniteScroll")
  public void setInfiniteScroll(CarouselView carouselView, Boolean value) {
    if (value != null) {
      // This sets the field directly instead of calling the view's setInfiniteScroll, because that
      // method rebuilds the pager. The rebuild is left to onAfterUpdateTransaction.
      carouselView.infiniteScroll = value;
    }
  }
  
  @ReactProp(name = "marginBetweenTwoCard")
  public void setMarginBetweenTwoCard(CarouselView carouselView, Integer value) {
    if (value != null) {
      carouselView.setMarginBetweenTwoCard(value);
    }
  }
  
  @ReactProp(name = "pauseAutoScroll")
  public void setPauseAutoScroll(CarouselView carouselView, Boolean value) {
    if (value != null) {
      // This takes effect at once on the handler rather than through a rebuild, since
      // pauseAutoScroll is not part of the config string.
      carouselView.setPauseAutoScroll(value);
    }
  }
  
  @ReactProp(name = "startPadding")
  public void setStartPadding(CarouselView carouselView, Integer value) {
    if (value != null) {
      carouselView.setStartPadding(value);
    }
  }
  
  @ReactProp(name = "timeDelay")
  public void setTimeDelay(CarouselView carouselView, Integer value) {
    if (value != null) {
      carouselView.setTimeDelay(value);
    }
  }
  
  @NonNull
  @Override
  public String getName() {
    return REACT_CLASS;
  }
  
  /**
   * The pager is built once all of a transaction's props are set, and built again only when a
   * prop that it is built from has changed.
   */
  @Override
  protected void onAfterUpdateTransaction(@NonNull CarouselView view) {
    super.onAfterUpdateTransaction(view);
    // Paddings and margin are already in pixels at this point, and images contributes its JSON
    // text. autoPlay and pauseAutoScroll are not included, so changing only autoPlay causes no
    // rebuild; it is read at the next rebuild.
    String config = view.images + "," + view.infiniteScroll + "," + view.startPadding + "," + view.endPadding + "," + view.marginBetweenCards + "," + view.timeDelay;
    // pagerConfig starts as null, so the first transaction always builds the pager.
    if (!config.equals(view.pagerConfig)) {
      view.pagerConfig = config;
      // This passes the current value back only to trigger the full rebuild.
      view.setInfiniteScroll(view.infiniteScroll);
    }
  }
  
  @NonNull
  @Override
  public CarouselView createViewInstance(@NonNull ThemedReactContext reactContext) {
    return new CarouselView(reactContext);
  }
}
