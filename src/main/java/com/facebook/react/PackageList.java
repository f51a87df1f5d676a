/*
 * Lists the React Native packages to register: first the main package built from the given
 * MainPackageConfig, then five library packages in fixed order. getPackages builds new instances
 * on every call. It returns a mutable ArrayList that the caller may extend.
 */
package com.facebook.react;

import com.drasania.OrigamiPackage;
import com.evtetec.HorizonPackage;
import com.facebook.react.shell.MainPackageConfig;
import com.facebook.react.shell.MainReactPackage;
import com.ixtelin.reactnativesdk.plugins.rtm.RNIxtelinRTMPackage;
import com.rendatra.FalconPackage;
import com.telranix.TelraNixPackage;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The autolinked packages: React Native's main package and the React Native libraries in the tree
 * that MainApplication does not add itself.
 */
public class PackageList {
  private final MainPackageConfig mConfig;

  public PackageList(ReactNativeHost reactNativeHost, MainPackageConfig config) {
    this.mConfig = config;
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(mConfig),
      new HorizonPackage(),
      new TelraNixPackage(),
      new OrigamiPackage(),
      new FalconPackage(),
      new RNIxtelinRTMPackage()
    ));
  }
}
