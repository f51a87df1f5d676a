// Stand-in (Robolectric shadow): writes into the Java-side values of ShadowReadableNativeMap.
package reactnative.host;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

@Implements(value = WritableNativeMap.class, isInAndroidSdk = false)
public class ShadowWritableNativeMap extends ShadowReadableNativeMap {
  @Implementation
  protected static HybridData initHybrid() {
    // Returns null here instead of the native map's HybridData; the values live in the shadow's
    // Java maps.
    return null;
  }

  @Implementation
  public void putBoolean(String key, boolean value) {
    put(key, value);
  }

  @Implementation
  public void putDouble(String key, double value) {
    put(key, value);
  }

  @Implementation
  public void putInt(String key, int value) {
    put(key, value);
  }

  @Implementation
  public void putLong(String key, long value) {
    put(key, value);
  }

  @Implementation
  public void putNull(String key) {
    put(key, null);
  }

  @Implementation
  public void putString(String key, String value) {
    put(key, value);
  }

  @Implementation
  protected void putNativeMap(String key, ReadableNativeMap value) {
    put(key, value);
  }

  @Implementation
  protected void putNativeArray(String key, ReadableNativeArray value) {
    put(key, value);
  }

  @Implementation
  protected void mergeNativeMap(ReadableNativeMap source) {
    ShadowReadableNativeMap other = Shadow.extract(source);
    for (Map.Entry<String, Object> entry : other.values.entrySet()) {
      values.put(entry.getKey(), entry.getValue());
      types.put(entry.getKey(), other.types.get(entry.getKey()));
    }
  }
}
