// Stand-in (Robolectric shadow): MMKV's native key-value core does not load on the JVM, so each
// store keeps its values in a Java map for the life of the test.
package mmkv.host;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = MMKV.class, isInAndroidSdk = false)
public class ShadowMMKV {
  private static final Map<String, Long> handles = new ConcurrentHashMap<>();
  private static final Map<Long, Map<String, Object>> stores = new ConcurrentHashMap<>();

  @Resetter
  public static void reset() {
    handles.clear();
    stores.clear();
    ReflectionHelpers.setStaticField(MMKV.class, "rootDir", null);
  }

  private static long handleFor(String id) {
    return handles.computeIfAbsent(id, key -> {
      long handle = handles.size() + 1L;
      stores.put(handle, new ConcurrentHashMap<>());
      return handle;
    });
  }

  private static Map<String, Object> store(long handle) {
    return stores.get(handle);
  }

  @Implementation
  protected static String doInitialize(String rootDir, String cacheDir, MMKV.LibLoader loader, MMKVLogLevel logLevel, boolean wantLogReDirecting) {
    ReflectionHelpers.setStaticField(MMKV.class, "rootDir", rootDir);
    return rootDir;
  }

  @Implementation
  protected static long getMMKVWithID(String mmapID, int mode, String cryptKey, String rootPath, long expectedCapacity) {
    return handleFor(mmapID);
  }

  @Implementation
  protected static long getDefaultMMKV(int mode, String cryptKey) {
    return handleFor("mmkv.default");
  }

  @Implementation
  protected static boolean checkProcessMode(long handle) {
    return true;
  }

  private static boolean put(long handle, String key, Object value) {
    if (value == null) store(handle).remove(key); else store(handle).put(key, value);
    return true;
  }

  @SuppressWarnings("unchecked")
  private static <T> T get(long handle, String key, T defaultValue) {
    // Values keep their Java type, so reading a key as another type than it was written with
    // throws ClassCastException here, where MMKV would decode the stored bytes instead.
    Object value = store(handle).get(key);
    return value != null ? (T) value : defaultValue;
  }

  @Implementation protected boolean encodeBool(long handle, String key, boolean value) { return put(handle, key, value); }
  @Implementation protected boolean decodeBool(long handle, String key, boolean defaultValue) { return get(handle, key, defaultValue); }
  @Implementation protected boolean encodeInt(long handle, String key, int value) { return put(handle, key, value); }
  @Implementation protected int decodeInt(long handle, String key, int defaultValue) { return get(handle, key, defaultValue); }
  @Implementation protected boolean encodeLong(long handle, String key, long value) { return put(handle, key, value); }
  @Implementation protected long decodeLong(long handle, String key, long defaultValue) { return get(handle, key, defaultValue); }
  @Implementation protected boolean encodeFloat(long handle, String key, float value) { return put(handle, key, value); }
  @Implementation protected float decodeFloat(long handle, String key, float defaultValue) { return get(handle, key, defaultValue); }
  @Implementation protected boolean encodeDouble(long handle, String key, double value) { return put(handle, key, value); }
  @Implementation protected double decodeDouble(long handle, String key, double defaultValue) { return get(handle, key, defaultValue); }
  @Implementation protected boolean encodeString(long handle, String key, String value) { return put(handle, key, value); }
  @Implementation protected String decodeString(long handle, String key, String defaultValue) { return get(handle, key, defaultValue); }
  @Implementation protected boolean containsKey(long handle, String key) { return store(handle).containsKey(key); }
  @Implementation protected void removeValueForKey(long handle, String key) { store(handle).remove(key); }
}
