// Stand-in (Robolectric shadow): React Native's native bridge library does not load on the JVM,
// so its static initialisation loads nothing.
package reactnative.host;

import com.facebook.react.bridge.ReactBridge;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReactBridge.class, isInAndroidSdk = false)
public class ShadowReactBridge {
  @Implementation
  protected static void staticInit() {}
}
