/*
 * Registers the app set ID native module with React Native. Each createNativeModules call builds a
 * fresh AppSetIdGeneratorModule bound to the supplied context, and the package contributes no view
 * managers.
 */
package com.lornetra.AppSetIdGenerator;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AppSetIdGeneratorPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.singletonList((NativeModule) new AppSetIdGeneratorModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // Wrapping a zero-length array gives a fixed-size list with no elements.
        return Arrays.asList(new ViewManager[0]);
    }
}
