// Stand-in (Robolectric shadow): SoLoader finds no Android .so files on the JVM, so it loads nothing
// and reports each library as loaded.
package reactnative.host;

import android.content.Context;
import com.facebook.soloader.SoLoader;
import com.facebook.soloader.ExternalSoMapping;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SoLoader.class, isInAndroidSdk = false)
public class ShadowSoLoader {
  @Implementation
  public static void init(Context context, ExternalSoMapping mapping) {}

  @Implementation
  public static void init(Context context, boolean nativeExopackage) {}

  @Implementation
  public static boolean loadLibrary(String shortName) {
    return true;
  }

  @Implementation
  public static boolean loadLibrary(String shortName, int loadFlags) {
    return true;
  }
}
