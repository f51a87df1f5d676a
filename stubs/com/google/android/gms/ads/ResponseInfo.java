// Stand-in: what the ad server answered.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class ResponseInfo {
  private final String responseId;
  private final AdapterResponseInfo loadedAdapterResponseInfo;
  private final Bundle responseExtras;

  public ResponseInfo(String responseId, AdapterResponseInfo loadedAdapterResponseInfo, Bundle responseExtras) {
    this.responseId = responseId;
    this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
    this.responseExtras = responseExtras;
  }

  public String getResponseId() {
    return responseId;
  }

  public AdapterResponseInfo getLoadedAdapterResponseInfo() {
    return loadedAdapterResponseInfo;
  }

  public Bundle getResponseExtras() {
    return responseExtras;
  }
}
