// Stand-in (Robolectric shadow): the React host runs JavaScript on the Hermes engine, which doesn't
// load on the JVM. This host runs none: its surfaces are empty root views, and its lifecycle calls
// do nothing.
package reactnative.host;

import android.content.Context;
import android.os.Bundle;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactRootView;
import com.facebook.react.defaults.DefaultReactHost;
import com.facebook.react.interfaces.fabric.ReactSurface;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DefaultReactHost.class, isInAndroidSdk = false)
public class ShadowDefaultReactHost {
  private static ReactHost host;

  @Implementation
  public static ReactHost getDefaultReactHost(Context context, ReactNativeHost reactNativeHost) {
    if (host == null) {
      host = proxy(ReactHost.class, (method, args) ->
          method.getName().equals("createSurface") ? surface((Context) args[0], (String) args[1]) : null);
    }
    return host;
  }

  private static ReactSurface surface(Context context, String moduleName) {
    ReactRootView view = new ReactRootView(context);
    return proxy(ReactSurface.class, (method, args) -> {
      switch (method.getName()) {
        case "getView": return view;
        case "getContext": return context;
        case "getModuleName": return moduleName;
        default: return null;
      }
    });
  }

  interface Handler {
    Object handle(Method method, Object[] args);
  }

  @SuppressWarnings("unchecked")
  private static <T> T proxy(Class<T> type, Handler handler) {
    return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
      Object result = handler.handle(method, args);
      Class<?> returnType = method.getReturnType();
      // Any method but createSurface returns null, or false or 0 for boolean and int results, so
      // start or reload give a null task here, where React Native's host returns one.
      if (result == null && returnType == boolean.class) return false;
      if (result == null && returnType == int.class) return 0;
      return result;
    });
  }
}
