// Stand-in (Robolectric shadow): the JavaScript engine (Hermes) does not run on the JVM, so the
// React instance is never started; the activity, its root view and the native side still run.
package reactnative.host;

import com.facebook.react.ReactInstanceManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReactInstanceManager.class, isInAndroidSdk = false)
public class ShadowReactInstanceManager {
  @Implementation
  public void createReactContextInBackground() {}
}
