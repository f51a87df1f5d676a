/*
 * Static wrappers for single WebView-related platform calls: creating a named shared-memory
 * region, turning off a WebView's text classifier, showing a safe-browsing interstitial, and
 * letting an activity appear over the lock screen.
 */
package androidx.webkit.internal;

import android.app.Activity;
import android.os.SharedMemory;
import android.system.ErrnoException;
import android.view.textclassifier.TextClassifier;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebView;

public abstract class WebViewApiCompat {
	public static SharedMemory createSharedMemory(int size) throws ErrnoException {
		// Every region gets the same name; creation throws ErrnoException on failure and
		// IllegalArgumentException for a size of zero or less.
		return SharedMemory.create("AshmemMemoryChunk", size);
	}

	public static void disableTextClassifier(WebView webView) {
		webView.setTextClassifier(TextClassifier.NO_OP);
	}

	public static void showInterstitial(SafeBrowsingResponse response) {
		// true lets the interstitial offer the user the option to send a report.
		response.showInterstitial(true);
	}

	public static void showWhenLocked(Activity activity) {
		activity.setShowWhenLocked(true);
	}
}
