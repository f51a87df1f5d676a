/*
 * React Native native module exposing two promise-based calls to JavaScript: one lists installed
 * non-system apps as name/packageName maps, the other describes the host app's own package, label
 * and storage locations. Each call builds its result with Arguments, then settles the promise
 * exactly once, resolving with the built value or rejecting with whatever exception was thrown.
 */
package bridges;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

import java.io.File;
import java.util.List;

public class AppInfoModule extends ReactContextBaseJavaModule {
	/**
	 * Returned by getName, so this string is the name JavaScript uses to look the module up.
	 */
	public final String MODULE_NAME_CONSTANT = "AppInfoModule";

	public AppInfoModule(ReactApplicationContext reactContext) {
		super(reactContext);
	}

	@ReactMethod
	public void getAppsInstalledAndroidList(Promise promise) {
		try {
			PackageManager packageManager = getReactApplicationContext().getPackageManager();

			List < ApplicationInfo > packageinfo = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

			WritableArray installedAppList = Arguments.createArray();

			for (ApplicationInfo pInfo: packageinfo) {
				// flags packs many bits, so a bitwise test is needed; apps carrying the system bit
				// are skipped.
				if ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
					WritableMap appData = Arguments.createMap();

					// loadLabel yields a CharSequence, converted so the bridge map can store it as
					// a string.
					appData.putString("name", pInfo.loadLabel(packageManager).toString());
					appData.putString("packageName", pInfo.packageName);

					installedAppList.pushMap(appData);
				}
			}

			promise.resolve(installedAppList);
		} catch (Exception error) {
			// Any failure while listing drops the partly built array and rejects with code "ERROR:
			// " plus the exception.
			promise.reject("ERROR: ", error);
		}

	}

	@Override
	public String getName() {
		return MODULE_NAME_CONSTANT;
	}

	@ReactMethod
	public void getPackageInfo(Promise promise) {
		try {
			PackageManager pm = getReactApplicationContext().getPackageManager();

			Context mctx = getReactApplicationContext();

			String packageName = mctx.getPackageName();

			ApplicationInfo ai = pm.getApplicationInfo(mctx.getPackageName(), 0);

			String displayName = (String) pm.getApplicationLabel(ai);

			// getExternalFilesDir can return null when shared storage is unavailable, which the
			// check below handles.
			File externalFileDir = mctx.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);

			WritableMap appInfoObj = Arguments.createMap();

			appInfoObj.putString("packageName", packageName);

			appInfoObj.putString("displayName", displayName);

			// The key is always present; a missing directory is reported as the literal "NOT
			// FOUND" rather than omitted.
			if (externalFileDir !=null)
				appInfoObj.putString("externalFileDir", externalFileDir.getAbsolutePath());
			else
				appInfoObj.putString("externalFileDir", "NOT FOUND");

			appInfoObj.putString("privateDir", mctx.getDataDir().getAbsolutePath());

			appInfoObj.putString("packageCodePath", mctx.getPackageCodePath());

			// Raw state string from Environment, letting the caller judge whether the external
			// path is usable.
			appInfoObj.putString("storageState", Environment.getExternalStorageState());

			promise.resolve(appInfoObj);
		} catch (Exception error) {
			promise.reject(error);
		}
	}
}
