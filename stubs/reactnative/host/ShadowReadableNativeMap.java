// Stand-in (Robolectric shadow): the values of React Native's native maps, kept in Java instead of
// in the C++ side that does not load on the JVM.
package reactnative.host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.ReadableType;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReadableNativeMap.class, isInAndroidSdk = false)
public class ShadowReadableNativeMap {
  final Map<String, Object> values = new LinkedHashMap<>();
  final Map<String, ReadableType> types = new LinkedHashMap<>();

  void put(String key, Object value) {
    values.put(key, value instanceof Number ? ((Number) value).doubleValue() : value);
    types.put(key, typeOf(value));
  }

  static ReadableType typeOf(Object value) {
    if (value == null) return ReadableType.Null;
    if (value instanceof Boolean) return ReadableType.Boolean;
    if (value instanceof Number) return ReadableType.Number;
    if (value instanceof String) return ReadableType.String;
    if (value instanceof ReadableNativeMap) return ReadableType.Map;
    if (value instanceof ReadableNativeArray) return ReadableType.Array;
    throw new IllegalArgumentException("Not a bridge value: " + value.getClass());
  }

  @Implementation
  protected String[] getKeys() {
    return values.keySet().toArray(new String[0]);
  }

  @Implementation
  protected HashMap<String, Object> getLocalMap() {
    return new HashMap<>(values);
  }

  @Implementation
  protected HashMap<String, ReadableType> getLocalTypeMap() {
    return new HashMap<>(types);
  }
}
