// Stand-in (Robolectric shadow): React Native's feature flags live on its native side, which doesn't
// load on the JVM; the new architecture's entry point here keeps them on React Native's own
// Java-side accessor, then loads as usual.
package reactnative.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsForTests;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

@Implements(value = DefaultNewArchitectureEntryPoint.class, isInAndroidSdk = false)
public class ShadowDefaultNewArchitectureEntryPoint {
  @Implementation
  public static void load(boolean turboModulesEnabled, boolean fabricEnabled, boolean bridgelessEnabled) {
    ReactNativeFeatureFlagsForTests.INSTANCE.setUp();
    reflector(EntryPointReflector.class).load(turboModulesEnabled, fabricEnabled, bridgelessEnabled);
  }

  @ForType(DefaultNewArchitectureEntryPoint.class)
  interface EntryPointReflector {
    @Static
    @Direct
    void load(boolean turboModulesEnabled, boolean fabricEnabled, boolean bridgelessEnabled);
  }
}
