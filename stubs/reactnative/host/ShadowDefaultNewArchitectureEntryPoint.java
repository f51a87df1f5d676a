// Stand-in (Robolectric shadow): the new architecture's entry point records which parts are on,
// without loading React Native's native feature flags and libraries, which don't load on the JVM.
package reactnative.host;

import com.facebook.react.config.ReactFeatureFlags;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = DefaultNewArchitectureEntryPoint.class, isInAndroidSdk = false)
public class ShadowDefaultNewArchitectureEntryPoint {
  @Implementation
  public static void load(boolean turboModulesEnabled, boolean fabricEnabled, boolean bridgelessEnabled) {
    ReactFeatureFlags.useTurboModules = turboModulesEnabled;
    ReactFeatureFlags.enableFabricRenderer = fabricEnabled;
    ReflectionHelpers.setStaticField(DefaultNewArchitectureEntryPoint.class, "privateFabricEnabled", fabricEnabled);
    ReflectionHelpers.setStaticField(DefaultNewArchitectureEntryPoint.class, "privateTurboModulesEnabled", turboModulesEnabled);
    ReflectionHelpers.setStaticField(DefaultNewArchitectureEntryPoint.class, "privateConcurrentReactEnabled", fabricEnabled);
    ReflectionHelpers.setStaticField(DefaultNewArchitectureEntryPoint.class, "privateBridgelessEnabled", bridgelessEnabled);
  }
}
