// Stand-in (Robolectric shadow): the items of React Native's native arrays, kept in Java instead of
// in the C++ side that does not load on the JVM.
package reactnative.host;

import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableType;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = ReadableNativeArray.class, isInAndroidSdk = false)
public class ShadowReadableNativeArray {
  final List<Object> items = new ArrayList<>();
  final List<ReadableType> types = new ArrayList<>();

  void push(Object value) {
    items.add(value instanceof Number ? ((Number) value).doubleValue() : value);
    types.add(ShadowReadableNativeMap.typeOf(value));
  }

  @Implementation
  protected Object[] getLocalArray() {
    return items.toArray();
  }

  @Implementation
  protected ReadableType[] getLocalTypeArray() {
    return types.toArray(new ReadableType[0]);
  }
}
