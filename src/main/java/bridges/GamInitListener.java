package bridges;

import com.facebook.react.bridge.Promise;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Forwards the ads SDK initialisation callback to GAMInitializerModule together with the waiting
 * promise.
 */
public final class GamInitListener implements OnInitializationCompleteListener {
	public final Promise p;
	public GamInitListener(Promise p){
		this.p = p;
	}
	@Override
	public final void onInitializationComplete(InitializationStatus status) {
		// The promise is settled there, using the reported adapter status.
		GAMInitializerModule.onInitialized(p, status);
	}
}
