/*
 * ReactPackage that registers seven native modules with React Native, constructing each with the
 * same ReactApplicationContext, and supplies no view managers. A new set of module instances is
 * created every time createNativeModules is called, added in the order listed.
 */
package bridges;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CommonAppPackage implements ReactPackage {
	@Override
	public final List < NativeModule > createNativeModules(ReactApplicationContext reactContext) {
		List < NativeModule > modules = new ArrayList < > ();

		modules.add(new TruecallerAuthModule(reactContext));
		modules.add(new CoreNativeModule(reactContext));
		modules.add(new AppInfoModule(reactContext));
		modules.add(new CommsModule(reactContext));
		modules.add(new GAMInitializerModule(reactContext));
		modules.add(new JSIModules(reactContext));
		modules.add(new DynamicFeaturesModule(reactContext));

		return modules;
	}

	@Override
	public final List < ViewManager > createViewManagers(ReactApplicationContext reactContext) {
		return Collections.emptyList();
	}
}
