/*
 * Adapter that carries a React Native Promise into the ads SDK's initialization callback; on
 * completion it hands both the promise and the InitializationStatus to the static
 * GAMInitializerModule.onInitialized.
 */
package bridges;

import com.facebook.react.bridge.Promise;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class GamInitListener implements OnInitializationCompleteListener {
	public final Promise promise;
	public GamInitListener(Promise promise){
		this.promise = promise;
	}
	@Override
	public final void onInitializationComplete(InitializationStatus status) {
		GAMInitializerModule.onInitialized(promise, status);
	}
}
