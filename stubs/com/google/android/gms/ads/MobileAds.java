// Stand-in: the ads SDK's start-up, with no ad network behind it (host-only service).
package com.google.android.gms.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
  static final String APPLICATION_ID = "com.google.android.gms.ads.APPLICATION_ID";

  /** Needs the app id in the manifest's meta-data; reports the SDK's own adapter ready on the main thread. */
  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    Bundle metaData;
    try {
      metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
    } catch (PackageManager.NameNotFoundException e) {
      metaData = null;
    }
    String appId = metaData == null ? null : metaData.getString(APPLICATION_ID);
    if (appId == null || appId.isEmpty()) {
      throw new IllegalStateException("Missing application ID: add <meta-data " + APPLICATION_ID + "> to the manifest");
    }
    // Never contacts an ad server, and the map holds one READY entry, whereas the real SDK reports
    // the state of every mediation adapter.
    InitializationStatus status = new InitializationStatus(Collections.singletonMap(
        MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY, "Ready for " + appId)));
    if (listener != null) {
      new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
    }
  }
}
