// Stand-in (Robolectric shadow): writes into the Java-side items of ShadowReadableNativeArray.
package reactnative.host;

import com.facebook.jni.HybridData;
import com.facebook.react.bridge.ReadableNativeArray;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableNativeArray;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = WritableNativeArray.class, isInAndroidSdk = false)
public class ShadowWritableNativeArray extends ShadowReadableNativeArray {
  @Implementation
  protected static HybridData initHybrid() {
    // Returns null here, where React Native's native code returns the array's HybridData; the
    // items live in the shadow's Java lists instead.
    return null;
  }

  @Implementation
  public void pushNull() {
    push(null);
  }

  @Implementation
  public void pushBoolean(boolean value) {
    push(value);
  }

  @Implementation
  public void pushDouble(double value) {
    push(value);
  }

  @Implementation
  public void pushInt(int value) {
    push(value);
  }

  @Implementation
  public void pushLong(long value) {
    push(value);
  }

  @Implementation
  public void pushString(String value) {
    push(value);
  }

  @Implementation
  protected void pushNativeArray(ReadableNativeArray value) {
    push(value);
  }

  @Implementation
  protected void pushNativeMap(ReadableNativeMap value) {
    push(value);
  }
}
