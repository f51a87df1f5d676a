/*
 * Implements the local storage contract on Android SharedPreferences: getItem reads a string by
 * key and setItem writes one, both in the same private preferences file.
 */
package com.lornetra;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.react.bridge.ReactApplicationContext;

public class NativeLocalStorageModule extends NativeLocalStorageSpec {

  public final static String NAME = "NativeLocalStorage";
  /**
   * Both methods use this file name, so changing it hides previously stored values.
   */
  private final static String ZEPTO_SHARED_PREFERENCES = "Zepto";

  public NativeLocalStorageModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getItem(String key) {
    SharedPreferences preferences =
      getReactApplicationContext()
        .getSharedPreferences(ZEPTO_SHARED_PREFERENCES, Context.MODE_PRIVATE);
    // A key that is absent yields null.
    return preferences.getString(key, null);
  }

  @Override
  public void setItem(String value, String key) {
    SharedPreferences.Editor editor =
      getReactApplicationContext()
        .getSharedPreferences(ZEPTO_SHARED_PREFERENCES, Context.MODE_PRIVATE)
        .edit();
    editor.putString(key, value);
    // apply writes to disk asynchronously but updates memory at once, so a later getItem still
    // sees the value.
    editor.apply();
  }
}
