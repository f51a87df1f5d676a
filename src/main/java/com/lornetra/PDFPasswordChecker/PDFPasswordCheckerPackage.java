/*
 * Registers PDFPasswordCheckModule with React Native. createNativeModules returns a new list
 * holding one module bound to the given context, and createViewManagers returns an empty list
 * because the package supplies no views.
 */
package com.lornetra.PDFPasswordChecker;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PDFPasswordCheckerPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
    List<NativeModule> moduleList = new ArrayList<>();
    moduleList.add(new PDFPasswordCheckModule(reactContext));
    return moduleList;
  }

  @Override
  public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
