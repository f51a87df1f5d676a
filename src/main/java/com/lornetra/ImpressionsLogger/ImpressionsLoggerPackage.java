/*
 * Registers the impressions logger native module with React Native and supplies no view managers.
 */
package com.lornetra.ImpressionsLogger;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ImpressionsLoggerPackage implements ReactPackage {
    @Override
    public final List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A new module instance is built on the given React context each time React asks this
        // package for its modules.
        return Collections.<NativeModule>singletonList(new ImpressionsLoggerModule(reactContext));
    }

    @Override
    public final List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.asList(new ViewManager[0]);
    }
}
