/*
 * Reading the entry throws JSONException when it has no imageUrl key.
 */
package com.lornetra.carousel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One slide of the carousel, read from an entry of the images prop.
 */
public class CarouselItem {
  public final String imageUrl;

  public CarouselItem(JSONObject item) throws JSONException {
    imageUrl = item.getString("imageUrl");
  }
}
