/*
 * Registers the carousel with React Native. It supplies no native modules, and CarouselManager is
 * its only view manager; each call to createViewManagers creates a new manager.
 */
package com.lornetra.carousel;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class CarouselPackage implements ReactPackage {
  @NonNull
  @Override
  public final List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
  
  @NonNull
  @Override
  public final List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
    return Collections.singletonList(new CarouselManager());
  }
}
