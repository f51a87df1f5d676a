/*
 * Exposes the Google Play services app set ID to JavaScript as the native module
 * "AppSetIdGenerator". getAppSetId starts an asynchronous AppSet task and settles the caller's
 * promise from its success or failure listener, so the JS call returns before the ID is known.
 */
package com.lornetra.AppSetIdGenerator;

import android.content.Context;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

public class AppSetIdGeneratorModule extends ReactContextBaseJavaModule {
    private static final String APP_SET_ID = "appSetId";
    private Context context;
    
    @Override
    public String getName() {
        return "AppSetIdGenerator";
    }

    public AppSetIdGeneratorModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @ReactMethod
    public void getAppSetId(Promise promise) {
        // The success and failure listeners are chained on the same task, and a task failure
        // passes its exception straight to promise.reject.
        AppSet.getClient(this.context).getAppSetIdInfo().addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public final void onSuccess(AppSetIdInfo appSetIdInfo) {
                String id = appSetIdInfo.getId();
                // A null ID still arrives as a success, so it is rejected here explicitly;
                // otherwise the promise would never settle.
                if (id != null) {
                    promise.resolve(id);
                }else
                    promise.reject(new Throwable(""));
            }
        }).addOnFailureListener(promise::reject);
    }
}
