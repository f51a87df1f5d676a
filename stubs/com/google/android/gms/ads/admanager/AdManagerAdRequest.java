// Stand-in: an ad request's targeting and extras.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdManagerAdRequest {
  final Bundle customTargeting;
  final Map<Class<?>, Bundle> networkExtras;
  final String adString;

  AdManagerAdRequest(Builder builder) {
    customTargeting = new Bundle(builder.customTargeting);
    networkExtras = new HashMap<>(builder.networkExtras);
    adString = builder.adString;
  }

  public static final class Builder {
    private final Bundle customTargeting = new Bundle();
    private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
    private String adString;

    public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
      networkExtras.put(adapterClass, extras);
      return this;
    }

    public Builder addCustomTargeting(String key, String value) {
      customTargeting.putString(key, value);
      return this;
    }

    /** A list goes to the server as one comma-separated value. */
    public Builder addCustomTargeting(String key, List<String> values) {
      customTargeting.putString(key, String.join(",", values));
      return this;
    }

    public Builder setAdString(String adString) {
      this.adString = adString;
      return this;
    }

    public AdManagerAdRequest build() {
      return new AdManagerAdRequest(this);
    }
  }
}
